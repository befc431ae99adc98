/*
 * Hosts the four bottom-tab pages and carries all BLE traffic with the battery management board.
 * Outgoing commands go through write, which finds the write service and characteristic on the
 * bound BluetoothLeService. Parameter reads are queued and released one per reply, and firmware
 * frames are split into 20-byte packets. processReceivedData routes incoming packets: read replies
 * feed BmsReadParser, write replies raise toasts, and device-info packets are joined into 140-byte
 * frames that update the shared BmsInfoDescription and a CSV log. A firmware upgrade is a
 * handshake: upgradeRom resends a request every 250 ms until a 0x30 reply sets isReadyUpdate, and
 * processUpgrade answers each reply with the 135-byte frame it asks for.
 */
package com.raltalia.bms.ui;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.bean.BluetoothParam;
import com.raltalia.bms.bean.BmsInfo;
import com.raltalia.bms.bean.BmsInfoDescription;
import com.raltalia.bms.bean.BmsRead;
import com.raltalia.bms.bean.TabItem;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.repository.BluetoothDataParser;
import com.raltalia.bms.repository.BmsReadParser;
import com.raltalia.bms.service.BluetoothLeService;
import com.raltalia.bms.ui.chart.ChartFragment;
import com.raltalia.bms.ui.components.BottomTabItem;
import com.raltalia.bms.ui.components.BottomTabs;
import com.raltalia.bms.ui.components.CommonDialog;
import com.raltalia.bms.ui.control.ControlFragment;
import com.raltalia.bms.ui.home.HomeFragment;
import com.raltalia.bms.ui.mine.MineFragment;
import com.raltalia.bms.ui.paramset.BmsReadUpdateListener;
import com.raltalia.bms.ui.paramset.ParamSettingFragment;
import com.raltalia.bms.ui.paramset.UpgradeDialog;
import com.raltalia.bms.utils.BmsGattAttributes;
import com.raltalia.bms.utils.CRC16;
import com.raltalia.bms.utils.HexString;
import com.raltalia.bms.utils.ListUtils;
import com.raltalia.bms.utils.Tools;
import com.raltalia.bms.utils.WeakHandler;
import com.raltalia.bms.utils.WriteStoragePermission;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {

    /**
     * Tab ids are 1-based and are used for TabItem ids and switch cases, while tabConfigList
     * indexes and fragmentCache keys are the same ids minus one.
     */
    private static final int REAL_STATE_ID = 1;
    private static final int PARAM_SETTING_ID = 2;
    private static final int CONTROL_ID = 3;
    private static final int MINE_ID = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabId {
    }

    /**
     * ICONS, ICONS_SELECTED and titles are parallel arrays in tab order, and index i belongs to
     * tab id i + 1.
     */
    private final int[] ICONS = new int[]{R.mipmap.realtime_status_normal, R.mipmap.params_settings_normal, R.mipmap.bms_control_normal, R.mipmap.mine_normal};
    private final int[] ICONS_SELECTED = new int[]{R.mipmap.realtime_status, R.mipmap.params_settings, R.mipmap.bms_control, R.mipmap.mine};
    private final int[] titles = new int[]{R.string.real_status, R.string.param_settings, R.string.bms_control, R.string.mine};

    private BottomTabs bottomTabs;
    /**
     * initialDefaultConfigList fills this list with one config per tab, and setupTabs later
     * overwrites entries in place with set, so the default fill must run first.
     */
    private final List<BottomTabItem.Config> tabConfigList = new ArrayList<>();
    /**
     * Keyed by 0-based tab index. Each page is created once and then hidden or shown, never
     * recreated while cached.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private final WeakHandler handler = new WeakHandler();

    /**
     * Largest chunk longWrite hands to a single characteristic write.
     */
    private static final int BLE_SEND_MAX_LEN = 20;
    /**
     * Repeat interval in milliseconds for both requestUpgradeTask and tickTask.
     */
    private static final long TIMER_DELAY = 250;

    private Queue<byte[]> upgradeQueue = new ArrayDeque<>();
    /**
     * Holds pending read commands. The head is the read currently awaiting a reply, so it stays
     * queued until processReceivedData polls it.
     */
    private Queue<byte[]> sendReadQueue = new ArrayDeque<>();
    private CompositeDisposable disposable = new CompositeDisposable();

    private boolean mConnected = false;
    private BluetoothLeService mBluetoothLeService;
    /**
     * While true, tickTask stops sending periodic device reads so they don't mix with upgrade
     * traffic. upgradeRom sets it, and the final-frame branch of processUpgrade clears it.
     */
    private boolean shouldUpdate = false;
    /**
     * Set by a 0x30 upgrade reply, which stops requestUpgradeTask from sending further upgrade
     * requests.
     */
    private boolean isReadyUpdate = false;
    private UpgradeDialog upgradeDialog;
    private byte[] upgradeFileData;

    private BluetoothDataParser parser;
    private BmsInfoDescription description;

    private int lastShowId = 0;

    private long tick = 0;

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    /**
     * Buffer that joins a 140-byte device-info frame delivered across several notifications.
     */
    private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * Frame number from the last 0x30 reply. A 0x31 reply resends the data of this frame.
     */
    private int currentFrameNo = 1;
    BmsReadParser readParser = BmsReadParser.Singleton();
    /**
     * Sends the upgrade request until isReadyUpdate is true, but always reposts itself every 250
     * ms. Only showAlert's removeCallbacks stops it.
     */
    private Runnable requestUpgradeTask = new Runnable() {
        @Override
        public void run() {
            if (!isReadyUpdate) {
                write(BluetoothCmd.requestUpgradeCmd());
            }
            handler.postDelayed(this, TIMER_DELAY);
        }
    };

    /**
     * Every 250 ms, while connected and not upgrading, requests a device-info frame and pushes the
     * latest parsed description to the chart page if that cached page is a ChartFragment.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick += 1;
            if (mConnected && !shouldUpdate) {
                // 防止固件升级的时候还要发送并解析
                write(BluetoothCmd.readBmsDeviceCmd());

                if (description != null) {
                    // Fragment 1 - Chart
                    if (fragmentCache.size() > 1) {
                        final Fragment fragment = fragmentCache.get(PARAM_SETTING_ID - 1);
                        if (fragment != null && fragment instanceof ChartFragment) {
                            ChartFragment chartFragment = (ChartFragment) fragment;
                            chartFragment.addEntry(description.getBmsInfo());
                            chartFragment.updateMeterUI(description);
                        }
                    }
                }
            }
            handler.postDelayed(this, TIMER_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        initTabs();

        // The home page is added directly and stored under key 0, so lastShowId starts at 0 to
        // match it for the first switchFragment call.
        HomeFragment fragment = HomeFragment.newInstance();
        fragmentCache.put(REAL_STATE_ID - 1, fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).show(fragment).commit();
        lastShowId = REAL_STATE_ID - 1;

        // check permission
        if (!WriteStoragePermission.isWriteStoragePermissionGranted(this)) {
            WriteStoragePermission.requestWriteStoragePermission(this);
        }

        // 初始化蓝牙操作
        final boolean bindResult = BmsBluetoothManager.getInstance().bind(this);
        Timber.i("bind result: %s", bindResult);
        // Fine location is requested with request code 11.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);

        BmsBluetoothManager.getInstance().isHomeResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BmsBluetoothManager.getInstance().unbind(this);
        Timber.tag("HomeActivity").i("onDestroy");
        // Ends the whole app process after unbinding, so no activity or Bluetooth state outlives
        // this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.tag("HomeActivity").i("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTabs() {
        bottomTabs = findViewById(R.id.tabs);
        initialDefaultConfigList();
        bottomTabs.setItems(tabConfigList);
        // The listener gets a 0-based index. A missing page is created on demand and cached before
        // switchFragment, which needs both the old and new keys present in fragmentCache.
        bottomTabs.setOnTabSelectedListener(newId -> {
            Fragment fragment = fragmentCache.get(newId);
            if (fragment == null) {
                switch (newId) {
                    case REAL_STATE_ID - 1: {
                        fragment = HomeFragment.newInstance();
                    }
                    break;
                    case PARAM_SETTING_ID - 1: {
                        fragment = ParamSettingFragment.newInstance();
                    }
                    break;
                    case CONTROL_ID - 1: {
                        fragment = ControlFragment.newInstance();
                    }
                    break;
                    case MINE_ID - 1: {
                        fragment = MineFragment.newInstance();
                    }
                    break;
                }
                fragmentCache.put(newId, fragment);
            }
            switchFragment(lastShowId, newId);
            lastShowId = newId;
        });

        List<TabItem> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            TabItem item = new TabItem();

            item.setTitle(getString(titles[i]));
            // Ids are 1-based so they match the case labels in setupTabs.
            item.setId(i + 1);
            list.add(item);
        }
        setupTabs(list);
    }

    private void setupTabs(List<TabItem> list) {
        if (ListUtils.isEmpty(list))
            return;

        for (TabItem item : list) {

            final BottomTabItem.Config.Builder builder = new BottomTabItem.Config.Builder();
            // If a color string doesn't start with '#', a fixed default is used, which keeps
            // Color.parseColor from seeing text without a leading '#'.
            final String textSelectedColor = Tools.noneNullString(item.getTextColorSelected())
                    .startsWith("#") ? item.getTextColorSelected() : "#008aff";
            final String textNormalColor = Tools.noneNullString(item.getTextColorNormal())
                    .startsWith("#") ? item.getTextColorNormal() : "#666666";

            builder.setSelectedColor(Color.parseColor(textSelectedColor))
                    .setNormalColor(Color.parseColor(textNormalColor))
                    .setFromServer(false)
                    .setNormalIconUrl(item.getIconNormal())
                    .setSelectedIconUrl(item.getIconSelected())
                    .setBadgeIconUrl(item.getBadge())
                    .setShowBadge(item.getShowBadge() == 1)
                    .setTitle(item.getTitle());


            // Item id N replaces config N - 1 and takes icons from index N - 1. Any other id
            // leaves its default config untouched.
            switch (item.getId()) {
                case REAL_STATE_ID: {
                    tabConfigList.set(REAL_STATE_ID - 1, builder
                            .setNormalIcon(ICONS[REAL_STATE_ID - 1])
                            .setSelectedIcon(ICONS_SELECTED[REAL_STATE_ID - 1])
                            .setFromServer(false)
                            .build());
                }
                break;
                case PARAM_SETTING_ID: {
                    tabConfigList.set(PARAM_SETTING_ID - 1, builder
                            .setNormalIcon(ICONS[PARAM_SETTING_ID - 1])
                            .setSelectedIcon(ICONS_SELECTED[PARAM_SETTING_ID - 1])
                            .setFromServer(false)
                            .build());
                }
                break;
                case CONTROL_ID: {
                    tabConfigList.set(CONTROL_ID - 1, builder
                            .setNormalIcon(ICONS[CONTROL_ID - 1])
                            .setSelectedIcon(ICONS_SELECTED[CONTROL_ID - 1])
                            .setFromServer(false)
                            .build());
                }
                break;
                case MINE_ID: {
                    tabConfigList.set(MINE_ID - 1, builder
                            .setNormalIcon(ICONS[MINE_ID - 1])
                            .setSelectedIcon(ICONS_SELECTED[MINE_ID - 1])
                            .setFromServer(false)
                            .build());
                }
                break;
            }
        }
        // Tells the tab view to rebuild from the configs just replaced in tabConfigList.
        bottomTabs.notifyChange();
    }

    private void initialDefaultConfigList() {
        for (int i = 0; i < titles.length; i++) {
            BottomTabItem.Config config = new BottomTabItem.Config.Builder()
                    .setSelectedColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setNormalColor(Color.WHITE)
                    .setFromServer(false)
                    .setTitle(getString(titles[i]))
                    .setNormalIcon(ICONS[i])
                    .setSelectedIcon(ICONS_SELECTED[i])
                    .build();
            tabConfigList.add(config);
        }

    }

    /**
     * Hides the current page and shows the target, adding it to R.id.container on first use.
     * commitAllowingStateLoss lets the switch go through even after state has been saved.
     */
    public void switchFragment(int from, int to) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(fragmentCache.get(from));

        if (!fragmentCache.get(to).isAdded()) {
            fragmentTransaction.add(R.id.container, fragmentCache.get(to));
        }

        fragmentTransaction.show(fragmentCache.get(to)).commitAllowingStateLoss();
    }

    /**
     * Opens a page in R.id.stack_container on the back stack, so Back returns to the previous
     * content. updateBmsReadUI looks for its listener in this container.
     */
    public void navToFragment(final Fragment fr) {
        getSupportFragmentManager().beginTransaction().replace(R.id.stack_container, fr).addToBackStack(null).commit();
    }

    /**
     * Loads the whole upgrade file into upgradeFileData with one read call sized by the file
     * length. On a missing file or an IO failure it leaves the field null and shows an alert,
     * which also stops the upgrade request timer.
     */
    private void readUpgradeFile() {
        final File f = getUpgradeFile();
        if (f == null || !f.exists()) {
            showAlert("\u5f53\u524d\u5347\u7ea7\u6587\u4ef6\uff08upgrade-bms.bin\uff09\u4e0d\u5b58\u5728\u4e8e\u6839\u76ee\u5f55\u4e0b\uff0c\u8bf7\u68c0\u67e5\u76f8\u5173\u6587\u4ef6");
            return;
        }
        int size = (int) f.length();
        upgradeFileData = new byte[size];

        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(upgradeFileData, 0, size);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            upgradeFileData = null;
            showAlert("\u5f53\u524d\u5347\u7ea7\u6587\u4ef6\uff08upgrade-bms.bin\uff09\u4e0d\u5b58\u5728\u4e8e\u6839\u76ee\u5f55\u4e0b\uff0c\u8bf7\u68c0\u67e5\u76f8\u5173\u6587\u4ef6");
        } catch (IOException e) {
            e.printStackTrace();
            upgradeFileData = null;
            showAlert("\u5347\u7ea7\u8fc7\u7a0bIO\u9519\u8bef");
        }
    }

    /**
     * Answers one 6-byte upgrade reply. Replies of the wrong length or with a bad checksum
     * (compared against byte 5 from bytes 2 to 4) are dropped without any message. The file is
     * loaded lazily on the first valid reply.
     */
    private void processUpgrade(byte[] data) {
        // 应答帧占6位：AA 55【包数:高字节在前】【包数：低字节在后】【应答类型】【CheckSum校验】
        if (data.length != 6) return;

        // 校验失败不进行操作
        if (BluetoothCmd.getCheckSum(data[2], data[3], data[4]) != data[5]) {
            return;
        }

        // check file is exist
        if (upgradeFileData == null) readUpgradeFile();
        if (upgradeFileData == null) return;

        // 包序号，高字节在前
        int frameNo = (((data[2] << 8) & 0xFF00) + (data[3] & 0xFF));

        // 固件升级最后一包，结束升级
        if (frameNo * 128 > upgradeFileData.length && data[4] == 0x55) {
            // Reached when the reply's frame number times 128 passes the file length and the type
            // is 0x55. The frame number is bytes 2 and 3 masked to unsigned, so 0x01, 0x02 gives
            // 258. For a 300-byte file, frame 3 gives 384 > 300.
            upgradeDialog.dismiss();
            showAlert("\u56fa\u4ef6\u5347\u7ea7\u5df2\u7ecf\u5b8c\u6210\uff01");
            shouldUpdate = false;
            return;
        }

        if (data[4] == 0x30) {
            // 已经开始升级
            isReadyUpdate = true;
            // Type 0x30 moves to the frame number in the reply. Type 0x31 keeps currentFrameNo and
            // resends it. Any other type ends handling with no frame sent.
            currentFrameNo = frameNo;
        } else if (data[4] == 0x31) {
            frameNo = currentFrameNo;
        } else return;

        // 135 bytes: 5-byte head, 128-byte data segment, 2-byte CRC
        byte[] frameData = new byte[135];
        // Pre-filling with 0xFF pads the unused tail of a short final segment.
        for (int i = 0; i < frameData.length; i++) {
            frameData[i] = (byte) 0xff;
        }
        // frame head
        frameData[0] = (byte) 0xAA;
        frameData[1] = (byte) 0x55;
        frameData[2] = data[2]; //加入包序号
        frameData[3] = data[3];

        // Length byte is 0x80 for a full segment, or else the remainder. For a 300-byte file,
        // frame 2 gives 256 <= 300, so 0x80. Frame 3 gives 384 > 300, so 300 % 128 = 44. An exact
        // multiple, such as 256 bytes at frame 2, still sends 0x80.
        frameData[4] = (frameNo * 128 <= upgradeFileData.length) ? (byte) 0x80 /* 128 */ : (byte) (upgradeFileData.length % 128);
        // 128 bytes data segment
        for (int i = 5; i < 133; i++) {
            // Segment of frame n covers file bytes (n - 1) * 128 to n * 128 - 1. For frame 3 of
            // 300 bytes, bytes 256 to 299 fill positions 5 to 48, and 49 to 132 stay 0xFF.
            if ((frameNo - 1) * 128 + i - 5 < upgradeFileData.length) {
                // 总数据流为：（包数-1）* 128 + 5循环i
                frameData[i] = upgradeFileData[(frameNo - 1) * 128 + i - 5]; //每次跳128位取数据
            }
        }

        // CRC16 over the first 133 bytes, low byte first
        int check = CRC16.calcCrc16(frameData, 0, 133);
        frameData[134] = (byte) ((check >> 8) & 0xff); //get check高
        frameData[133] = (byte) (check & 0xff); //get check低

        Timber.d("receive data is : %s ; send upgrade hex: %s", HexString.bytesToHex(data), HexString.bytesToHex(frameData));
        // 135 bytes go out as six 20-byte packets and one 15-byte packet.
        longWrite(frameData);

        // progress update
        Timber.d("upgrade progress: %f", (frameNo * 100 / (upgradeFileData.length / 128.0)));
        // Percent of 128-byte frames sent. For a 300-byte file, frame 2 gives 200 / 2.34375 =
        // 85.3, cast down to 85.
        int progress = (int) (frameNo * 100 / (upgradeFileData.length / 128.0));
        upgradeDialog.setUpgradeProgress(progress);
    }

    /**
     * Ends any upgrade in progress before showing the message: stops the request timer and closes
     * the progress dialog. Both dialog buttons do nothing beyond closing it.
     */
    private void showAlert(final String text) {
        handler.removeCallbacks(requestUpgradeTask);
        if (upgradeDialog != null) upgradeDialog.dismiss();
        CommonDialog dialog = CommonDialog.newInstance(text);
        dialog.showNow(getSupportFragmentManager(), new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * Upgrade file is upgrade-bms.bin at the root of external storage. Returns null when storage
     * isn't mounted.
     */
    private File getUpgradeFile() {
        String state = Environment.getExternalStorageState();
        File path;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
            path = new File(path.getAbsolutePath() + File.separator + "upgrade-bms.bin");

            return path;
        }

        return null;
    }

    /**
     * Queues one read per ReadAddressType, then 65 SOC reads and 24 resistance reads. Only the
     * first is sent now, and the rest go out one per reply. Nothing is queued while disconnected.
     */
    public void readAllDeviceParam() {
        if (mConnected) {

            // 读取设备参数
            for (BluetoothCmd.ReadAddressType it : BluetoothCmd.ReadAddressType.values()) {
                readParam(BluetoothCmd.readBmsParamsByType(it));
            }

            readSoc();
            readInternalResistance();
        }
    }

    public void updateBmsReadUI() {
        // Runs 1000 ms later, and only refreshes the page in stack_container if it implements
        // BmsReadUpdateListener.
        handler.postDelayed(() -> {
            Timber.d("update bms read ui");

            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.stack_container);
            if (fragment instanceof BmsReadUpdateListener) {
                Timber.d("update...");
                BmsReadUpdateListener listener = (BmsReadUpdateListener) fragment;
                listener.updateBmsRead();
            }
        }, 1000);
    }

    public void readSoc() {
        // Addresses 0x60 to 0xA0 inclusive, which is 65 reads.
        for (int i = 0x60; i <= 0xA0; i++) {
            readParam(BluetoothCmd.bmsRead((byte) i));
        }
    }

    public void readInternalResistance() {
        // Addresses 0x33 to 0x4A inclusive, which is 24 reads.
        for (byte j = 0x33; j <= 0x4A; j++) {
            readParam(BluetoothCmd.bmsRead(j));
        }
    }

    public BmsRead getBmsRead() {
        return BmsReadParser.getBmsRead();
    }

    public void showMessage(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Read-reply and write-reply head checks run before the device-info check, so a packet
     * matching them is never buffered as frame data.
     */
    private void processReceivedData(byte[] data) {
        if (BluetoothCmd.isReadHead(data)) {
            if (data.length == 6) {
                // Only 6-byte read replies are parsed, but any read reply releases the queue head.
                readParser.byte2BmsParam(data);
            }
            // the reply frees the queue for the next read
            sendReadQueue.poll();
            // Sends the next queued read. readParam only writes when the queue was empty, so this
            // is the only path for later reads.
            if (!sendReadQueue.isEmpty()) write(sendReadQueue.peek());
            Timber.d("bms read data: %s", HexString.bytesToHex(data));
        } else if (BluetoothCmd.isWriteHead(data)) {
            if (data.length == 6) {
                // show setting information
                int addr = data[2] & 0xFF;

                // SOC address
                if (BluetoothCmd.isSocAddress((byte) addr)) {
                    // Shown number is the address minus 0x96, so address 0x98 gives SOC 2.
                    String str = String.format(Locale.CHINA, "SOC %d \u8bbe\u7f6e\u6210\u529f", addr - 0x96);
                    showMessage(str);
                }
                // 内阻 address
                else if (BluetoothCmd.isResistanceAddress((byte) addr)) {
                    // Shown number is the address minus 0x33 in two digits, so 0x35 gives 02.
                    String str = String.format(Locale.CHINA, "\u5185\u963b %02d\u8bbe\u7f6e\u6210\u529f", addr - 0x33);
                    showMessage(str);
                } else {
                    // address 0xFF gets no message
                    if (addr == 0xFF) return;

                    // The control page gives a message only for address 0xFC. Any other page gets
                    // a message naming the ReadAddressType that fromAddress finds for the address.
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof ControlFragment) {
                        Timber.d("current is control");
                        // address 0xFC: auto balance
                        if (addr == 0xFC) {
                            // 设置成自动平衡成功
                            final String str = "\u81ea\u52a8\u5e73\u8861\u64cd\u4f5c\u6210\u529f\uff01";
                            showMessage(str);
                        }

                    } else {

                        // 设备写入直接提示参数名称设置成功
                        final BluetoothCmd.ReadAddressType type = BluetoothCmd.ReadAddressType.fromAddress((byte) addr);
                        String str = String.format(Locale.CHINA, "%s \u8bbe\u7f6e\u6210\u529f", type.getDesc());
                        showMessage(str);
                    }
                }
            }
        }
        // device info arrives as a 140-byte frame, possibly split over several notifications
        else if (BluetoothCmd.containHead(data)) {
            // A packet passing containHead always starts a fresh frame and drops any partial bytes
            // already buffered.
            byteArrayOutputStream.reset(); // a new frame starts with the head
            try {
                // write to buffer
                byteArrayOutputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // length checking
            if (data.length >= 140) {
                // A single packet of 140 bytes or more is parsed at once and not kept.
                parseDeviceInfoData(data);
                byteArrayOutputStream.reset();
                Timber.d("full return data one time: %s", HexString.bytesToHex(data));
            }
        } else {
            // tail of a split frame
            if (byteArrayOutputStream.toByteArray().length < 140) {
                // Appends only while the buffer holds less than 140 bytes. A 140-byte frame in
                // 20-byte packets is parsed on the seventh packet.
                try {
                    // write to buffer
                    byteArrayOutputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // content checking
            byte[] fullData = byteArrayOutputStream.toByteArray();
            if (fullData.length >= 140) {
                Timber.d("full return data: %s", HexString.bytesToHex(fullData));
                parseDeviceInfoData(fullData);
                // Reset after parsing so the next packet without a head doesn't extend a finished
                // frame.
                byteArrayOutputStream.reset();
            }
        }
    }

    /**
     * Logs each frame to CSV, then parses it. The parser and description are created on the first
     * frame and updated in place afterwards, and tickTask reads that same description object.
     */
    private void parseDeviceInfoData(byte[] data) {
        if (data != null && data.length > 0) {
            Timber.d("receive data: %s\n, and length: %d", HexString.bytesToHex(data), data.length);

            writeToSDFile(data);

            if (parser == null) {
                parser = new BluetoothDataParser(data);
            }

            parser.setData(data);
            final BmsInfo bmsInfo = parser.bytes2BatteryInfo();

            if (description == null) {
                description = new BmsInfoDescription(bmsInfo);
            }
            description.updateDescription(bmsInfo);
        }
    }

    private File logFile;

    /**
     * The file name comes from the date of the first call and is kept in logFile, so all later
     * frames in this activity go to that same file. Each line is a timestamp, a comma, and the
     * frame as separated hex.
     */
    private void writeToSDFile(byte[] data) {

        if (logFile == null) {

            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            final File appDir = Environment.getExternalStorageDirectory();
            final File subDir = new File(appDir.getAbsolutePath() + "/mybms");

            if (!subDir.exists()) subDir.mkdirs();

            // build a new file by current date
            logFile = new File(subDir, simpleDateFormat.format(System.currentTimeMillis()) + ".csv");
        }

        try {

            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Opened in append mode, so earlier lines in the file are kept.
            FileOutputStream outputStream = new FileOutputStream(logFile, true);
            PrintWriter writer = new PrintWriter(outputStream);
            writer.println(dateFormat.format(System.currentTimeMillis()) + "," + HexString.bytesToHexWithSeparate(data));
            writer.flush();
            writer.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Timber.i("******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //#region BMS related BLEs

    // write bytes to remote
    public void write(byte[] data) {
        // The service is looked up again on each call. If there is no service, no service list, or
        // no matching write service, the data is dropped without any error.
        mBluetoothLeService = BmsBluetoothManager.getInstance().getBluetoothLeService();
        if (mBluetoothLeService != null) {
            List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();

            if (gattServices == null) {
                return;
            }

            BluetoothGattService writeGattService = null;
            // When several services match BMS_WRITE, the last one in the list is used.
            for (BluetoothGattService gattService : gattServices) {
                String uuid = gattService.getUuid().toString();
                if (BmsGattAttributes.BMS_WRITE.equals(uuid)) {
                    writeGattService = gattService;
                }
            }

            if (writeGattService != null) {
                BluetoothGattCharacteristic characteristicTX = writeGattService.getCharacteristic(UUID.fromString(BmsGattAttributes.BMS_CHARACTERISTIC));
                characteristicTX.setValue(data);
                mBluetoothLeService.writeCharacteristic(characteristicTX);
            }
        }
    }

    // reads are queued; only the first one in the queue is sent right away, the next on its reply
    public void readParam(byte[] data) {
        //send
        Timber.d("bms read send: %s", HexString.bytesToHex(data));

        // Queued even while another read is outstanding. It is written right away only when it is
        // the sole entry.
        sendReadQueue.add(data);
        if (sendReadQueue.size() == 1) write(data);
    }

    /**
     * Splits data into BLE_SEND_MAX_LEN chunks, with the last chunk holding whatever remains, and
     * writes them back to back without waiting for replies.
     */
    private void longWrite(byte[] data) {
        upgradeQueue.clear();
        for (int i = 0; i < data.length; i = i + BLE_SEND_MAX_LEN) {
            if (i + BLE_SEND_MAX_LEN < data.length) {
                byte[] tmp = new byte[BLE_SEND_MAX_LEN];
                System.arraycopy(data, i, tmp, 0, BLE_SEND_MAX_LEN);

                // packet max size is 20 bytes
                upgradeQueue.add(tmp);
            } else {
                byte[] tmp = new byte[data.length - i];
                System.arraycopy(data, i, tmp, 0, data.length - i);
                upgradeQueue.add(tmp);
            }
        }
        // send the packets in order
        while (!upgradeQueue.isEmpty()) write(upgradeQueue.remove());
    }

    /**
     * Every setting or control command is sent as two separate writes: the command itself, then
     * BluetoothCmd.apply().
     */
    public void writeWithApply(byte[] data) {
        write(data);
        write(BluetoothCmd.apply());
    }

    public void writeParam(BluetoothParam param) {
        try {
            // Any exception while building or sending the command is printed and not rethrown.
            writeWithApply(BluetoothCmd.writeWithTypeParam(param.getType(), param.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Control View Action

    public void screenSwitch() {
    }

    // 重启设备
    public void rebootDevice() {
        writeWithApply(BluetoothCmd.rebootCmd());
    }

    public void closeBmsPower() {
        writeWithApply(BluetoothCmd.closeBmsPowerCmd());
    }

    // 自动调整电池
    public void autoBalance() {
        final byte[] data = BluetoothCmd.batteryAutoBalanceCmd();

        // send
        Timber.d("auto balance: %s", HexString.bytesToHex(data));
        writeWithApply(data);
    }

    // 清除电流
    public void currentClear() {
        writeWithApply(BluetoothCmd.clearBmsCurrentCmd());
    }

    // 放电开关
    public void dischargeSwitch(boolean isDischarge) {
        writeWithApply(BluetoothCmd.dischargeSwitchCmd(isDischarge));
    }

    // 充电开关
    public void chargeSwitch(boolean isCharge) {
        Timber.d("change switch: %s, cmd:%s", isCharge, HexString.bytesToHex(BluetoothCmd.chargeSwitchCmd(isCharge)));
        writeWithApply(BluetoothCmd.chargeSwitchCmd(isCharge));
    }

    // 固件升级
    public void upgradeRom() {

        // Set before the permission check, so periodic reads in tickTask stop even when this call
        // returns to ask for permission.
        shouldUpdate = true;
        isReadyUpdate = false;

        // check permission
        if (!WriteStoragePermission.isWriteStoragePermissionGranted(this)) {
            WriteStoragePermission.requestWriteStoragePermission(this);
            return;
        }

        if (upgradeDialog == null) upgradeDialog = UpgradeDialog.newInstance();
        upgradeDialog.showNow(getSupportFragmentManager(), "upgradeDialog");
        // transmit message
        write(BluetoothCmd.requestUpgradeCmd());
        handler.removeCallbacks(requestUpgradeTask);
        handler.postDelayed(requestUpgradeTask, 1000);
    }

    //endregion
}
