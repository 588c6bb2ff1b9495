package cn.evvetia.starlib.braillebook.regAndLog;

/**
 * 重置密码：与修改密码界面相同
 */
public class ResetpwdActivity extends passwordModifyActivity {
}
