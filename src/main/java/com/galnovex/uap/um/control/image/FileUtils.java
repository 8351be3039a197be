package com.galnovex.uap.um.control.image;

/**
 * 图片选择器的文件工具。现有代码只在ImageSelectorItem中声明了一个此类型的静态字段，
 * 没有调用任何成员，所以这里没有成员。
 */
public class FileUtils {
}
