// 表示二维向量或点，x和y为整型分量
public class Vector2 {
    public int x; // 向量在X轴上的分量

    public int y; // 向量在Y轴上的分量

    // 构造函数，初始化为零向量
    public Vector2() {
        // The fields are public and mutable, and Racer and TrackObject change them in place.
        x = 0;
        y = 0;
    }

    // 指定x、y的构造函数
    public Vector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
