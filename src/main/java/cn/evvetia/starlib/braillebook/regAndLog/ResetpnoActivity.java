package cn.evvetia.starlib.braillebook.regAndLog;

/**
 * 修改手机号：在修改信息界面中修改
 */
public class ResetpnoActivity extends modifyActivity {
}
