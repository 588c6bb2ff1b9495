package cn.evvetia.starlib.braillebook.generalbrailleapp;

/**
 * 历史管理
 */
public class HistoryUtil {
}
