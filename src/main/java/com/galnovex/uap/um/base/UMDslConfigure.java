package com.galnovex.uap.um.base;

/**
 * 由界面描述生成的窗口代码在构建控件时一路传下去的描述配置；现有的窗口代码不读取其中的内容。
 */
public class UMDslConfigure {
}
