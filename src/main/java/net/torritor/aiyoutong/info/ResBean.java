package net.torritor.aiyoutong.info;

/**
 * 资源分组(首页未使用的分组请求解析成它)
 */
public class ResBean {
}
