/*
 * Loading animation kinds for setLoadingBuilder; SEARCH_PATH is the single value.
 */
package cn.evvetia.starlib.braillebook.loading;

/**
 * 加载动画类型
 */
public enum Z_TYPE {
	SEARCH_PATH
}
