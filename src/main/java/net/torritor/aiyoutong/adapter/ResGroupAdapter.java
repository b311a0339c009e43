package net.torritor.aiyoutong.adapter;

/**
 * 资源分组适配器(首页只声明了它的字段)
 */
public class ResGroupAdapter {
}
