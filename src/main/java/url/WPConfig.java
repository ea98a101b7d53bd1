package url;

/**
 * 服务器地址和支付配置
 */
public class WPConfig {

    /**
     * 接口根地址（stubs/server 的服务在本机 8080 端口）
     */
    public static final String kBASEURL = "http://localhost:8080";

    /**
     * 银联支付控件的环境："00" 正式环境，"01" 测试环境
     */
    public static final String PAY_FLAVOR = "01";
}
