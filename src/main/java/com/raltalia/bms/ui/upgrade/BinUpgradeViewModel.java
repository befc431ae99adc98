/*
 * Holds one firmware image per tab and runs its download and its Bluetooth upgrade for the
 * fragment, reporting through LiveData. downloadBin fetches the file on an IO thread and writes it
 * into the public downloads folder. It then reads the file back and stores the bytes and the
 * embedded version in slot currentTab. startUpgrade hands that slot to a BmsBinUpgradeManager.
 * currentTab, set by selectedTab, is the shared index into binVersions and upgradeDataArr. Version
 * replies from the Bluetooth manager arrive through the BmsBootVersionCallback methods and are
 * posted as LiveData.
 */
package com.raltalia.bms.ui.upgrade;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBinUpgradeManager;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsBootVersionCallback;
import com.raltalia.bms.http.ApiService;
import com.raltalia.bms.http.Injector;
import com.raltalia.bms.inst.BmsControlResp;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.inst.UpgradeType;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

public class BinUpgradeViewModel extends AndroidViewModel implements BmsBootVersionCallback {

    /**
     * Placed between the server base and the file name to form the request URL.
     */
    private static final String DOWNLOAD_PATH = "/files/sys/download/downFile/";

    private final ApiService mApiService = Injector.createApiService();
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final MutableLiveData<Boolean> mDownloadState = new MutableLiveData<>();
    private final MutableLiveData<String> mDownloadMsg = new MutableLiveData<>();
    private final MutableLiveData<String> mBinVersion = new MutableLiveData<>();
    private final MutableLiveData<String> mUpgradeMsg = new MutableLiveData<>();
    private final MutableLiveData<Integer> mUpgradeProgress = new MutableLiveData<>();
    private final MutableLiveData<String> mBootVersion = new MutableLiveData<>();
    private final MutableLiveData<String> mSoftwareVersion = new MutableLiveData<>();

    /**
     * Runs the repeating upgrade-start task. It is created without a looper argument, so it uses
     * the looper of the thread that builds the view model.
     */
    private final Handler mHandler;
    private int currentTab = 0;
    /**
     * Both arrays are indexed by tab, 0 to 2, and start empty. If the slot is empty, startUpgrade
     * reports that no file was found.
     */
    private final String[] binVersions = {"", "", ""};
    private final byte[][] upgradeDataArr = {new byte[0], new byte[0], new byte[0]};

    public BinUpgradeViewModel(@NonNull Application application) {
        super(application);
        mHandler = new Handler();
        // Registers this object so that onBootVersion and onSoftwareVersion receive replies from
        // the shared Bluetooth manager.
        BmsBluetoothManager.getInstance().registerBootVersionCallback(this);
    }

    public LiveData<String> getDownloadMsg() {
        return mDownloadMsg;
    }

    public LiveData<String> getBootVersion() { return mBootVersion; }

    public LiveData<String> getSoftwareVersion() { return mSoftwareVersion; }

    public LiveData<Integer> getUpgradeProgress() {
        return mUpgradeProgress;
    }

    public LiveData<String> getUpgradeMsg() {
        return mUpgradeMsg;
    }

    public LiveData<Boolean> getDownloadState() {
        return mDownloadState;
    }

    public LiveData<String> getBinVersion() {
        return mBinVersion;
    }

    public void readBootVersion() {
        // Requests a parameter read of 22 starting at BOOT_VERSION_OFFSET. This call returns
        // nothing; any result comes back later through a callback.
        BmsBluetoothManager.getInstance().readBmsParamSettings(ParamSettings.BOOT_VERSION_OFFSET, 22);
    }

    public void readBmsSoftwareVersion() {
        BmsBluetoothManager.getInstance().readHardwareVersion();
    }

    /**
     * The index must be 0 to 2, or the array access throws.
     */
    public void selectedTab(int index) {
        currentTab = index;
        mBinVersion.setValue(binVersions[index]);
    }

    public void downloadBin(String server, String filename) {
        Timber.i("download bin : %s", filename);
        final File externalFile;
        try {
            // A name that resolves outside the downloads folder is reported as not found, and no
            // request is made.
            externalFile = resolveDownloadFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), filename);
        } catch (IOException e) {
            Timber.w(e, "invalid bin file name: %s", filename);
            mDownloadMsg.setValue(getApplication().getString(R.string.upgrade_bin_not_found));
            return;
        }
        // This runs on the calling thread, which must be the main thread for setValue. The IO
        // callbacks below use postValue instead.
        mDownloadState.setValue(true);
        mDisposables.add(mApiService.download(server + DOWNLOAD_PATH + filename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(responseBody -> {
                    // The response body and the sink are both closed even if writing fails, and
                    // the error then goes to the error handler.
                    try (ResponseBody body = responseBody; BufferedSink sink = Okio.buffer(Okio.sink(externalFile))) {
                        sink.writeAll(body.source());
                    }
                    return externalFile;
                })
                .subscribe(file -> {
                    // Reads the whole saved file into memory; these bytes are the image to flash.
                    int fileLength = (int) file.length();
                    byte[] fileData = new byte[fileLength];
                    DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                    dis.readFully(fileData);
                    dis.close();
                    mDownloadState.postValue(false);
                    // The version is the text at offset 2048, up to 17 bytes long. A 3000-byte
                    // file gives bytes 2048 to 2064, and a 2060-byte file gives bytes 2048 to
                    // 2059. The results go to the slot of the tab that is current when the
                    // download finishes.
                    if (fileLength > 2056) {
                        String binVersion = new String(Arrays.copyOfRange(fileData, 2048, Math.min(2065, fileLength)));
                        Timber.i("current bin version: %s", binVersion);
                        binVersions[currentTab] = binVersion;
                        mBinVersion.postValue(binVersion);
                        upgradeDataArr[currentTab] = fileData;
                    } else {
                        mDownloadMsg.postValue(getApplication().getString(R.string.upgrade_bin_not_found));
                    }
                }, ex -> {
                    ex.printStackTrace();
                    mDownloadState.postValue(false);
                    mDownloadMsg.postValue(getApplication().getString(R.string.upgrade_bin_not_found));
                }));
    }

    public void startUpgrade() {
        // Refuses to start until an image has been downloaded for the current tab.
        if (upgradeDataArr[currentTab] == null || upgradeDataArr[currentTab].length == 0) {
            mUpgradeMsg.postValue(getApplication().getString(R.string.upgrade_bin_not_found));
            return;
        }
        // The first callback receives control codes and the second receives progress. Either a
        // code or a non-negative progress value cancels the repeating start task.
        final BmsBinUpgradeManager upgradeManager = new BmsBinUpgradeManager(getTypeFromIndex(currentTab), upgradeDataArr[currentTab],
                code -> {
                    mHandler.removeCallbacksAndMessages(null);
                    mUpgradeMsg.postValue(getControlMsg(code));
                },
                progress -> {
                    if (progress >= 0) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mUpgradeProgress.postValue(progress);
                });

        // Calls startUpgrade at once and again every 250 ms until one of the callbacks above
        // removes this runnable from the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upgradeManager.startUpgrade();
                mHandler.postDelayed(this, 250);
            }
        }, 0);
    }

    /**
     * Compares canonical paths so that '..' segments and symbolic links are resolved first. Adding
     * the separator stops a sibling such as /base/dl2 from passing the prefix test for /base/dl.
     * For example, base /base/dl with the name ../x resolves to /base/x, which throws.
     */
    private static File resolveDownloadFile(File baseDir, String filename) throws IOException {
        File file = new File(baseDir, filename);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("File name outside of download directory: " + filename);
        }
        return file;
    }

    /**
     * Maps a tab index to an upgrade target. Unknown indexes fall back to BMS.
     */
    private UpgradeType getTypeFromIndex(int index) {
        if (index == 0) {
            return UpgradeType.BMS;
        } else if (index == 1) {
            return UpgradeType.GPRS;
        } else if (index == 2) {
            return UpgradeType.BOOT;
        }
        return UpgradeType.BMS;
    }

    /**
     * An empty result is skipped by the fragment's toast observer.
     */
    private String getControlMsg(int code) {
        int resId = -1;
        switch (code) {
            case BmsControlResp.BIN_NOT_MATCH:
                resId = R.string.bin_not_match;
                break;
            case BmsControlResp.PERMISSION_NOT_ENOUGH:
                resId = R.string.control_exe_no_permission;
                break;
            case BmsControlResp.FAILED:
                resId = R.string.control_execute_failed;
                break;
        }
        // Other codes, such as 1 for an accepted start, have no message.
        return resId == -1 ? "" : getApplication().getString(resId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Timber.i("onCleared.");
        // Cancels an unfinished download and stops the repeating upgrade start once the view model
        // is discarded.
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBootVersion(String version) {
        mBootVersion.postValue(version);
    }

    @Override
    public void onSoftwareVersion(String version) {
        mSoftwareVersion.postValue(version);
    }
}
