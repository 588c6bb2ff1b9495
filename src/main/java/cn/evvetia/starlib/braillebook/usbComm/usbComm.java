/*
 * Locates one USB braille device by vendor and product id, gets the user's permission through a
 * broadcast, opens it and claims interface 0, then writes 41-byte frames (0x80 plus 40 cell bytes)
 * to its bulk OUT endpoint. Callers run device_query first, since it sets mUsbManager and
 * mUsbDevice, which device_open and openDevice use. Sends do not go straight to USB:
 * device_sendData and the permission path broadcast the frame, and the same receiver passes it to
 * device_send. The text helpers turn dot-number strings such as "[124]" into Unicode braille cells
 * by building the UTF-8 bytes E2 A0 xx. transCharToBin and transCharToByte turn such cells back
 * into dot lists or bit masks.
 */
package cn.evvetia.starlib.braillebook.usbComm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class usbComm {
    public static final String ACTION_DEVICE_PERMISSION = "com.linc.USB_PERMISSION";
	/**
	 * Cell count of one output frame; each frame is this many bytes plus one leading 0x80 byte, 41
	 * in all.
	 */
	public static final int BRAILLE_POINT_NUM = 40; //输出盲点个数
    /**
     * Subtracting this from an ASCII digit gives its value, so '1'..'6' become dot numbers 1..6.
     */
    private static final int TRANS_INTERGAL_OFFSET = 0x30;

    /**
     * device_open registers both actions on mUsbPermissionReceiver; the send action routes frames
     * back into device_send.
     */
    private final String ACTION_USB_PERMISSION = "com.hhd.USB_PERMISSION";
    private final String ACTION_USB_SENDDATA = "com.hhd.USB_SendData";
    /**
     * device_query matches a device only when both ids equal these values.
     */
    private final int VendorID = 1240;
    private final int ProductID = 0x0053;
    private UsbDevice mUsbDevice; // 设备
    private UsbInterface mUsbInterface; // 设备接口
    private UsbEndpoint mEndpointBulkOut; // 批量传输端点
    private UsbEndpoint mEndpointIntr; // 中断传输端点
    private UsbManager mUsbManager;      // USB管理器
    private UsbDeviceConnection mUsbConnection; // 连接通道
    /**
     * Static, so every instance shares the activity last passed to the constructor. It supplies
     * the system service, the package name and the broadcasts.
     */
    public static Activity activity;
    /**
     * Bulk endpoints picked by setEndpoint; closeDevice sets both to null and openDevice picks
     * them again.
     */
    private UsbEndpoint epOut; //端点
    private UsbEndpoint epIn;
    private boolean device_null = true;
    /**
     * Bound to the looper of the thread that constructs this object; runOnUiThread1 posts to it.
     */
    private Handler handler = new Handler();
    private Thread mUiThread;
    private Button button;
    /**
     * Static flag set from openDevice's result by device_open and by the permission receiver;
     * device_sendData drops data while it is false.
     */
    public static boolean mbDeviceOPen;
    private InputManager inputManager; // A reference to the input manager.

    // use broadcast get usb premission
    private BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a handler, so it runs on the main thread, and
            // both the open and each bulk transfer happen there.
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                // A denied request does nothing, leaving mbDeviceOPen as it was.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mUsbManager.hasPermission(mUsbDevice);
                    mbDeviceOPen = openDevice();
                    // After opening, an initial frame is queued: 0x80, 0x01, then zeros in bytes 2
                    // to 40. It goes out through a broadcast rather than a direct call, so it
                    // takes the same route as frames from device_sendData.
                    byte[] sendByte = new byte[BRAILLE_POINT_NUM + 1];
                    //封装通讯内容
                    sendByte[0] = (byte) 0x80;
                    sendByte[1] = (byte) 0x01;
                    for (int i = 2; i <= BRAILLE_POINT_NUM; i++) {
                        sendByte[i] = 0;
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(ACTION_USB_SENDDATA);
                    sendIntent.setPackage(activity.getPackageName());
                    sendIntent.putExtra("code", sendByte);
                    activity.sendBroadcast(sendIntent);
                }
            } else if (ACTION_USB_SENDDATA.equals(action)) {
                // Each frame arrives here from an in-package broadcast; device_send writes it as
                // given.
                byte[] sendByte = intent.getByteArrayExtra("code");
                device_send(sendByte);
            }
        }
    };
    /**
     * Stores into the static field, so a second instance replaces the activity for the first.
     */
    public usbComm(Activity activity){
        this.activity= activity;
    }

    public boolean isUsbOpen() {
        return mbDeviceOPen;
    }

    /**
     * Replaces each "[dots]" group with one braille character and drops the brackets. Example
     * "[12]a": i=0, j=3, "12" becomes U+2803, m = 3 - (4 - 1) = 0, and the next search starts at
     * 1, right after the new character. An unclosed '[' ends the scan and leaves the rest as is.
     */
    public String formatTechBrialleEx(String sourceStr) {//将[点位]格式的盲文转换成Unicode盲文字符
        String sSpliteNewStr = "";
        String temStr = ""; String s = "";
        int i = 0; int j = 0;  int m= 0;int n = 0;
        while (i >= 0) {
            i = sourceStr.indexOf("[", n);
            if (i < 0) break;
            j = sourceStr.indexOf("]", i);
            if (j < 0) break;
            temStr = sourceStr.substring(i+1, j);
            sSpliteNewStr = "[" + temStr + "]";
            temStr = transDataToBrialle(temStr);
            // replace works only on the prefix up to this ']'. Earlier groups are already
            // converted, so only this group matches, and the tail is untouched.
            s = sourceStr.substring(0, j+1).replace(sSpliteNewStr, temStr) + sourceStr.substring(j+1, sourceStr.length());
            //变更后的j值
            m = j - (sSpliteNewStr.length() - temStr.length());
            n = m + 1;//下次从替换后的位置开始查询
            sourceStr = s;
        }
        return sourceStr;
    }

    /**
     * Same scan as formatTechBrialleEx, but keeps the brackets around the new character. It puts a
     * space before the character when the group has none of dots 1, 2 or 3, so "[45]" becomes "[ "
     * + U+2818 + "]". Here m is the index of the new ']'.
     */
    public String formatTechBrialle(String sourceStr) {//将[点位]格式的盲文转换成带[]的Unicode盲文字符
        String sSpliteNewStr = "";
        String temStr = ""; String s = "";
        int i = 0; int j = 0;  int m= 0;int n = 0; int k = 0;
        while (i >= 0) {
            i = sourceStr.indexOf("[", n);
            if (i < 0) break;
            j = sourceStr.indexOf("]", i);
            if (j < 0) break;
            temStr = sourceStr.substring(i+1, j);
            sSpliteNewStr = "[" + temStr + "]";
            k = temStr.indexOf("1");
            int k1 = temStr.indexOf("2");
            int k2 = temStr.indexOf("3");
            // 不含1、2、3点时前面补一个空格
            if ((k >= 0) || (k1 >= 0) || (k2 >= 0)) {
                temStr = "[" + transDataToBrialle(temStr) + "]";
            } else {
                temStr = "[ " + transDataToBrialle(temStr) + "]";
            }
            s = sourceStr.substring(0, j+1).replace(sSpliteNewStr, temStr) + sourceStr.substring(j+1, sourceStr.length());
            //变更后的j值
            m = j - (sSpliteNewStr.length() - temStr.length());
            n = m + 1;//下次从替换后的位置开始查询
            sourceStr = s;
        }
        return sourceStr;
    }

    /**
     * Returns the fields that end in a comma; text after the last comma is left out. "1,24,3"
     * gives {"1", "24"}, and a string without a comma gives an empty array. The first pass only
     * counts commas to size the array.
     */
    public String [] getArrPointFromBraille(String sBraille) {
        int iPosA = 0;//逗号位置
        String strPosA = "";
        int m = 0;
        int n = 0;
        while (iPosA >= 0) {
            iPosA = sBraille.indexOf(",", n);
            if (iPosA < 0) break;
            strPosA = sBraille.substring(n, iPosA); //逗号前数据
            n = iPosA + 1;
            m++;
        }

        String [] arrPoint = new String[m];
        iPosA = 0; n = 0; m = 0;
        while (iPosA >= 0) {
            iPosA = sBraille.indexOf(",", n);
            if (iPosA < 0) break;
            strPosA = sBraille.substring(n, iPosA); //逗号前数据
            arrPoint[m] = strPosA;
            m++;
            n = iPosA + 1;
        }
        return arrPoint;
    }

    /**
     * Returns the text inside each [ ] pair, in order; "[1][24]x" gives {"1", "24"}. Scanning
     * stops at a '[' with no ']' after it. The first pass only counts pairs to size the array.
     */
    public String[] getArrLayout(String sBrialle) {
        //取出各个[]中的点位信息
        String strPosA = "";//截取的盲文点位信息
        int s = 0;
        int i = 0; int j = 0; int n = 0;
        while (i >= 0) {
            i = sBrialle.indexOf("[", n);
            if (i < 0) break;
            j = sBrialle.indexOf("]", i);
            if (j < 0) break;
            strPosA = sBrialle.substring(i+1, j);
            n = j + 1;
            s++;
        }

        String [] arrLayout = new String[s];
        s = 0; i = 0; n = 0;
        while (i >= 0) {
            i = sBrialle.indexOf("[", n);
            if (i < 0) break;
            j = sBrialle.indexOf("]", i);
            if (j < 0) break;
            strPosA = sBrialle.substring(i+1, j);
            arrLayout[s] = strPosA;
            s++;
            n = j +1;
        }
        return arrLayout;
    }

    /**
     * Returns the raw contents of each [ ] group, like getArrLayout. The first pass counts groups
     * while converting a copy with transDatasToBrialles. The second pass converts sourceStr the
     * same way, so the search offsets match, but stores each group's text from before conversion.
     */
    public String [] formatTechsBrailleEx(String sourceStr) {//取出各个[]中的点位信息
        String sSpliteNewStr = "";
        String temStr = ""; String s = "";
        String sFormatStr = sourceStr;
        int i = 0; int j = 0;  int m= 0;int n = 0; int nCount = 0;
        while (i >= 0) {
            i = sFormatStr.indexOf("[", n);
            if (i < 0) break;
            j = sFormatStr.indexOf("]", i);
            if (j < 0) break;
            temStr = sFormatStr.substring(i+1, j);
            sSpliteNewStr = "[" + temStr + "]";
            temStr = "[" + transDatasToBrialles(temStr) + "]";
            s = sFormatStr.substring(0, j+1).replace(sSpliteNewStr, temStr) + sFormatStr.substring(j+1, sFormatStr.length());
            //变更后的j值
            m = j - (sSpliteNewStr.length() - temStr.length());
            n = m + 1;//下次从替换后的位置开始查询
            sFormatStr = s;
            nCount++;
        }

        String [] arrLayout = new String[nCount];
        int k = 0;
        i = 0; m = 0; n = 0;
        while (i >= 0) {
            i = sourceStr.indexOf("[", n);
            if (i < 0) break;
            j = sourceStr.indexOf("]", i);
            if (j < 0) break;
            temStr = sourceStr.substring(i+1, j);
            arrLayout[k] = temStr;
            sSpliteNewStr = "[" + temStr + "]";
            temStr = "[" + transDatasToBrialles(temStr) + "]";
            s = sourceStr.substring(0, j+1).replace(sSpliteNewStr, temStr) + sourceStr.substring(j+1, sourceStr.length());
            //变更后的j值
            m = j - (sSpliteNewStr.length() - temStr.length());
            n = m + 1;//下次从替换后的位置开始查询
            sourceStr = s;
            k++;
        }
        return arrLayout;
    }

    /**
     * Like formatTechBrialle, but each group goes through transDatasToBrialles, which leaves any
     * group longer than two bytes as it is. So "[124]" keeps its digits, while "[12]" becomes "["
     * + U+2803 + "]".
     */
    public String formatTechsBrialle(String sourceStr) {//将[点位]格式的盲文转换成带[]的Unicode盲文字符
        String sSpliteNewStr = "";
        String temStr = ""; String s = "";
        int i = 0; int j = 0;  int m= 0;int n = 0;
        while (i >= 0) {
            i = sourceStr.indexOf("[", n);
            if (i < 0) break;
            j = sourceStr.indexOf("]", i);
            if (j < 0) break;
            temStr = sourceStr.substring(i+1, j);
            sSpliteNewStr = "[" + temStr + "]";

            int k = temStr.indexOf("1");
            int k1 = temStr.indexOf("2");
            int k2 = temStr.indexOf("3");
            // 不含1、2、3点时前面补一个空格
            if ((k >= 0) || (k1 >= 0) || (k2 >= 0)) {
                temStr = transDatasToBrialles(temStr);
                temStr = "[" + temStr + "]";
            } else {
                temStr = transDatasToBrialles(temStr);
                temStr = "[ " + temStr + "]";
            }
            // Replaces this group only; identical groups later on are converted when reached. The
            // next search starts at the new ']' position.
            s = sourceStr.substring(0, j+1).replace(sSpliteNewStr, temStr) + sourceStr.substring(j+1);
            //变更后的j值
            m = j - (sSpliteNewStr.length() - temStr.length());
            n = m;//下次从替换后的位置开始查询
            sourceStr = s;
        }
        return sourceStr;
    }

    /**
     * Records the calling thread for runOnUiThread1. It returns true at the first attached device
     * whose ids match, after storing it through device_set; false leaves mUsbDevice as before.
     * Must precede device_open, which uses mUsbManager and mUsbDevice.
     */
    public boolean device_query() {
        mUiThread = Thread.currentThread();
        mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device = null;
        //循环查找使用的usb设备
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            //此处可以根据device的VendorId和ProdectId来判断来确定是否是自己需要的设备
            if ((device.getVendorId() == VendorID)
                    && (device.getProductId() == ProductID)) {
                System.out.println("找到，进来了");
                device_null = false;
                device_set(device);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs action at once on the thread that last called device_query and posts it to handler from
     * any other thread. Before device_query, mUiThread is null, so every action is posted.
     */
    public final void runOnUiThread1(Runnable action){
        if (Thread.currentThread() != mUiThread) {
            handler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Keeps interface 0 only, and setEndpoint picks its endpoints. A null device leaves all fields
     * unchanged.
     */
    private void device_set(UsbDevice device) {
        if (device == null) {
            return;
        }
        if (mUsbDevice != null) {
            mUsbDevice = null;
        }
        mUsbDevice = device;
        mUsbInterface = device.getInterface(0);
        setEndpoint(mUsbInterface);
    }

    /**
     * Precondition: device_query has found a device, so mUsbManager and mUsbDevice are set.
     */
    public void device_open() {
        PendingIntent pi;
        IntentFilter mIntentFilter;

        // Registers the receiver, which also carries the send requests, then requests permission
        // when it is not held yet, or opens the device at once when it is. The request intent is
        // limited to this package, so the non-exported receiver still gets it.
        mIntentFilter = new IntentFilter(ACTION_USB_PERMISSION);
        mIntentFilter.addAction(ACTION_USB_SENDDATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mUsbPermissionReceiver, mIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mUsbPermissionReceiver, mIntentFilter);
        }
        // When permission is missing, opening waits for the receiver, and mbDeviceOPen only
        // changes when the grant broadcast arrives.
        if (!mUsbManager.hasPermission(mUsbDevice)) {
            Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
            permissionIntent.setPackage(activity.getPackageName());
            // Mutable, so that the system can add the grant result to it.
            pi = PendingIntent.getBroadcast(activity, 0, permissionIntent, PendingIntent.FLAG_MUTABLE);
            mUsbManager.requestPermission(mUsbDevice, pi);
        } else {
            mbDeviceOPen = openDevice();
        }
    }

    /**
     * Keeps the last bulk IN and the last bulk OUT endpoint of the interface and ignores other
     * endpoint types. A direction with no bulk endpoint leaves the earlier field value in place.
     */
    private void setEndpoint(UsbInterface intf) {
        if (intf == null) {
            return;
        }
        UsbEndpoint tOut = null;
        UsbEndpoint tIn = null;
        int EndpointCount = intf.getEndpointCount();
        for (int i = 0; i < EndpointCount; i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    tIn = ep;
                }
                // 检测设备支持的端点方向，方便与设备做数据通信
                else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    tOut = ep;
                }
            }
        }
        if (tIn != null) {
            epIn = tIn;
        }
        if (tOut != null) {
            epOut = tOut;
        }
    }

    /**
     * Returns whether the interface claim succeeded. It returns false when no device was found or
     * the system could not open it.
     */
    private boolean openDevice() {
        if (mUsbDevice == null) {
            return false;
        }
        // Releases any earlier connection before opening a new one, and takes the endpoints
        // again. Passing true to claimInterface detaches a kernel driver bound to the interface.
        closeDevice();
        // closeDevice sets epIn and epOut to null, so without this step device_send would skip
        // every transfer.
        setEndpoint(mUsbInterface);
        mUsbConnection = mUsbManager.openDevice(mUsbDevice);
        System.out.println("打开连接：" + mUsbConnection);
        if (mUsbConnection != null) {
            return mUsbConnection.claimInterface(mUsbInterface, true);
        }
        return false;
    }

    private void closeDevice() {
        if (mUsbConnection != null) {
            // Locks on the connection object while releasing it. The field is cleared inside the
            // lock, so the next openDevice starts with no connection.
            synchronized (mUsbConnection) {
                mUsbConnection.releaseInterface(mUsbInterface);
                mUsbConnection.close();

                mUsbConnection = null;
                epOut = null;
                epIn = null;
            }
        }
    }

    /**
     * Converts a comma-separated dot list to consecutive cells with no separator. Input over two
     * bytes is returned unchanged: one converted cell is already three UTF-8 bytes, and "124" also
     * passes through. "12" has no comma, so the loop breaks at once and the tail branch converts
     * it to U+2803; empty input gives an empty string.
     */
    public String transDatasToBrialles(String sAscii) {//Ascii码转盲文
        int iPosA = 0; int m = 0;
        String strPosA = ""; String temStr = "";
        int k = sAscii.getBytes().length;
        if (k > 2) return sAscii; //如果大于2字节，表示已经转化过
        iPosA = 0; m = 0;
        while (iPosA >= 0) {
            iPosA = sAscii.indexOf(",", m);
            if (iPosA < 0) break;//strPosA为逗号前一点位
            strPosA = sAscii.substring(m, iPosA); //逗号前数据
            temStr += transDataToBrialle(strPosA);
            m = iPosA + 1;
        }

        // Catches the text after the last comma, or the whole input when there is none. A trailing
        // comma leaves m equal to the length, so nothing is added.
        if (m < sAscii.length()) { //最后一个逗号后的数据
            temStr += transDataToBrialle(sAscii.substring(m, sAscii.length()));
        }
        return temStr;
    }

    /**
     * Converts each comma-ended field to a cell followed by a space, then adds the text after the
     * last comma without a space: "1,24" gives U+2801, space, U+280A. With no comma the result is
     * empty, and transDatasToBrailles then falls back to a plain conversion. A trailing comma adds
     * a final blank cell U+2800 from the empty tail.
     */
    public String setSeparatedBraille(String sBraille) {//输入整串待转换成分离盲文
        int iPosA = 0;
        String strPosA = ""; String temStr = "";
        int m = 0;
        while (iPosA >= 0) {
            iPosA = sBraille.indexOf(",", m);
            if (iPosA > 0) {//strPosA为逗号前一点位
                strPosA = sBraille.substring(m, iPosA); //逗号前数据
                temStr += transDataToBrialle(strPosA) + " ";
                m = iPosA + 1;
            } else if (m > 0) { //最后一个逗号后的数据
                temStr += transDataToBrialle(sBraille.substring(m, sBraille.length()));
            }
        }
        return temStr;
    }
    /**
     * With exactly one [ ] group, its comma-separated cells are converted with spaces between
     * them, or as one cell when there is no comma. With zero or several groups, each group becomes
     * one cell and the cells are joined, and zero groups give an empty string. getArrLayout
     * rescans the input on every loop pass.
     */
    public String transDatasToBrailles(String sAscii) {//Ascii码转盲文
        String temStr = "";
        int k = getArrLayout(sAscii).length;
        if (k == 1) { //只存在一个分段
            sAscii = getArrLayout(sAscii)[0];
            temStr = setSeparatedBraille(sAscii);
            if (temStr.length() > 0) {
                return temStr;
            } else {//如果分段分离点（逗号）不存在，直接转换自然盲文
                return transDataToBrialle(sAscii);
            }
        } else {//存在分段点，自然盲文
            for (int i = 0; i < k; i++) {
                temStr += transDataToBrialle(getArrLayout(sAscii)[i]);
            }
        }
        return temStr;
    }

    /**
     * Each digit d adds 2^(d-1) to a mask, and the mask goes into the third byte of the UTF-8
     * sequence E2 A0 xx, which covers U+2800 to U+283F. Example "124": 1 + 2 + 8 = 11, byte 0x8B,
     * giving U+280B. Digits 1 to 6 give masks up to 63, which keep the byte within 0x80 to 0xBF.
     * The empty string gives mask 0, the blank cell U+2800.
     */
    public String transDataToBrialle(String sAscii) {//BrailleAscii码转盲文Str
        int k = 0; int i = 0;
        byte[] bData= sAscii.getBytes();
        for(k = 0; k < bData.length; k++) {
            bData[k] -= (byte) TRANS_INTERGAL_OFFSET;//减去0x30的偏移量
        }
        byte[] result = new byte[3];
        int nResult = 0;
        result[0] = (byte) 0xe2;//utf-8盲文的起始码
        result[1] = (byte) 0xa0;
        //设置盲点值
        for(k = 0; k < bData.length; k++) {
            i = countNPower(2, bData[k]-1);//1,2,4,8,16,32
            nResult += i;
        }
        result[2] =  (byte)(nResult - 0x80); //utf-8盲文的第三字节
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String str = new String(result);
        return str ;
    }

    /**
     * Lists the 1-based positions of the set bits as digits, lowest first: 11 (binary 1011) gives
     * "124". Values below 2, zero included, give "1".
     */
    private String getBinFromDecimal(int demical) {
        if (demical < 2){
            return "1";
        }
        String binSrt = "";
        int i = 1;
        while(demical >= 1) {
            if(demical%2 == 1) {
                binSrt +=  String.valueOf(i);
            }
            demical /= 2;
            i++;
        }
        return binSrt;
    }

    /**
     * Returns the dot lists of the cells, each followed by a comma, such as "124,". A space counts
     * as a cell and gives "0,"; a line break is no cell.
     */
    public String transCharToBin(String sAscii) {//ASCII盲文码转化为2进制Str
        // Bytes are signed, so a cell's third byte 0x80..0xBF reads as -128..-65, and adding 0x80
        // restores the dot mask 0..63.
        byte[] bData= sAscii.replace("\n", "").getBytes();
        int h = bData.length;//点的个数（至多）
        byte[] result = new byte[h];
        int k = 0;
        String sBinStr = "";
        for(int i = 0; i < bData.length; i++) {
            // Skips the lead bytes E2 and A0, the brackets and the listed values EE, 89 and B3.
            // Any other byte is taken as the last byte of a cell.
            if((bData[i] != (byte) 0xE2) && (bData[i] != (byte) 0xa0) &&
                (bData[i] != (byte) '[') && //跳过[]
                (bData[i] != (byte) ']') &&
                (bData[i] != (byte) 0xEE) &&
                (bData[i] != (byte) 0x89) &&
                (bData[i] != (byte) 0xB3)) {
                if(bData[i] == (byte) ' ') { //如果出现空格键
                    if(k < h){
                        result[k++] = 0;
                        sBinStr += "0,";
                    } else{
                        break;
                    }
                }  else {
                    int sucData = bData[i] + 0x80;
                    if(k < h) {
                        result[k++] = (byte) sucData;
                        sBinStr += getBinFromDecimal(sucData) + ",";
                    } else {
                        break;
                    }
                }
            } else if((i > 0) && (bData[i-1] == (byte)0xA0) && ((bData[i] != '[') && (bData[i] != ']'))) { //此处加了对128的偏移量
                int sucData = bData[i] + 0x80;
                if(k < h) {
                    result[k++] = (byte) sucData;
                    sBinStr += getBinFromDecimal(sucData) + ",";
                } else {
                    break;
                }
            }
        }
        return sBinStr;
    }

    /**
     * Reads a string of three-byte braille cells and spaces and returns one byte per cell: 0 for a
     * space, and the dot mask taken from every third non-space byte. "U+2803, space, U+2809" gives
     * {3, 0, 9}. Brackets or other characters would shift the three-byte count.
     */
    private byte[] transCharToByte(String sAscii) {//ASCII盲文码转特定约定的点阵2进制byte
        byte[] bData= sAscii.replace("\n", "").getBytes();
        int h = bData.length;//点的个数（至多）
        byte[] result = new byte[h];
        int k = 0;
        String sBinStr = "";
        for(int i = 0, m = 0; i < bData.length; i++) {
            if(bData[i] == (byte) ' ') { //空格是空方
                result[k++] = 0;
                continue;
            }
            m++;
            if(m == 3) {
                m = 0;
                int sucData = bData[i] + 0x80;
                result[k++] = (byte) sucData;
                sBinStr += getBinFromDecimal(sucData) + ",";
            }
        }
        // The array is sized for the byte count and trimmed to the number of cells found.
        return Arrays.copyOf(result, k);
    }

    //取出单字盲文，准备发送 过滤标识[[1234]]
    public String getFormatBraillePoint(String sBraille) {
        int i = 0; int m = 0; int n = 0;
        int j = sBraille.indexOf("[");
        if (j >= 0) {
            n = j;
        } else {
            return null;
        }
        //找到最后一个]（i值最大）
        while (i >= 0) {
            i = sBraille.indexOf("]", n);
            if (i < 0) {
                break;
            }
            n = i + 1;
            m = i;
        }
        if (m > 0) {
            return sBraille.substring(j, m+1);
        } else {//没有找到]字符，表示是单字盲点值，直接返回
            return null;
        }
    }

    /**
     * Converts with transCharToByte, so sBraille must hold only braille cells and spaces, at most
     * BRAILLE_POINT_NUM of them, because the n-th cell goes to frame index n. Fewer cells are
     * padded with zeros up to byte 40. When the device is not open, nothing is sent.
     */
    public void device_sendData(String sBraille) {
        byte[] bSend = transCharToByte(sBraille);//盲文ASCII编码转特定的2进制byte
		if(mbDeviceOPen) {
            int nLen = bSend.length;
            byte[] sendByte = new byte[BRAILLE_POINT_NUM+1]; //多加了一字节
            //封装通讯内容
            sendByte[0] = (byte) 0x80;
            for (int i = 1; i <= nLen; i++) {
                sendByte[i] = bSend[i-1];
            }
            for (int i = nLen + 1; i <= BRAILLE_POINT_NUM; i++) {
                sendByte[i] = 0;
            }
            // The frame is not written here: the broadcast reaches mUsbPermissionReceiver, which
            // calls device_send.
            Intent sendIntent = new Intent();
            sendIntent.setAction(ACTION_USB_SENDDATA);
            sendIntent.setPackage(activity.getPackageName());
            sendIntent.putExtra("code", sendByte);
            activity.sendBroadcast(sendIntent);
        }
    }

    /**
     * The loop body runs twice, so every frame goes out in two bulk transfers, each with a 1000 ms
     * timeout and followed by a new claimInterface call. Returns the byte count or negative result
     * of the second transfer, or -100 when there is no OUT endpoint or connection.
     */
    public int device_send(byte sendMsg[]) {
        int length = sendMsg.length;

        int retrytimes = 0;
        int n = -100;
        while (true) {
            if(retrytimes > 1){
                break;
            }
            retrytimes++;
            if(epOut!=null && mUsbConnection!=null){
                n = mUsbConnection.bulkTransfer(epOut, sendMsg, length, 1000);
                mUsbConnection.claimInterface(mUsbInterface, true);
            }
        }
        return n;
    }

    /**
     * Picks interface 0 and its endpoints again, then reads one packet of up to the IN endpoint's
     * maximum size with a 1000 ms timeout. It returns the whole buffer, not only the n bytes read,
     * and null on timeout or error. Needs a found device and an open connection.
     */
    public byte[] device_recv() {
        byte[] buffer = null;
        int n = -1;
        mUsbInterface = mUsbDevice.getInterface(0);
        setEndpoint(mUsbInterface);
        buffer = new byte[epIn.getMaxPacketSize()];
        n = mUsbConnection.bulkTransfer(epIn, buffer, epIn.getMaxPacketSize(), 1000);
        Log.d("接收成功了没------>", "n=" + n);
        if (n > 0) {
            return buffer;
        } else {
            return null;
        }
    }

    /**
     * Releases and closes the connection. Unlike closeDevice, it keeps mUsbConnection, the
     * endpoints and mbDeviceOPen as they were and leaves the receiver registered.
     */
    public void device_close() {
        mUsbConnection.releaseInterface(mUsbInterface);
        mUsbConnection.close();
    }

    /**
     * Multiplies n by itself m times, and m of zero or below gives 1; countNPower(2, 3) is 8.
     */
    private int countNPower(int n, int m) {//取n的m次方
        int product;
        if (m==0) {
            return 1;
        } else {
            product = 1;
            for (int i = 0; i < m; i++) {
                product *= n;
            }
            return product;
        }
    }

    private String transDatasToBrialle(String[] arrPoint) {
        return null;
    }
}
