// 表示一条射线，由起点和方向向量组成
public class Ray
{
    // 射线起点
    public Vector2 origin;

    // 射线方向向量
    public Vector2 direction;

    // 默认构造函数，初始化起点和方向
    public Ray()
    {
        // Both fields start as zero vectors, so a default ray has its origin at zero and no
        // direction.
        origin = new Vector2();
        direction = new Vector2();
    }

    // 指定参数的构造函数
    public Ray(int x, int y, int dx, int dy)
    {
        origin = new Vector2(x, y);
        direction = new Vector2(dx, dy);
    }
}
