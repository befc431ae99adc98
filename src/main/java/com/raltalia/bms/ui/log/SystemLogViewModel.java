/*
 * Pages a list of system logs read through the log manager, and uploads a chosen number of them as
 * a text file. The manager reports changes through onChanged, which posts the total count and the
 * slice for the current page. setPage, increasePage, decreasePage and setMaxCountPerPage rebuild
 * that slice from the manager's list using the shared page number and page size. upload writes two
 * header lines plus formatted log rows to the cache directory, then sends the file as multipart
 * form data on the IO scheduler. It reports progress, busy state and outcome through LiveData, and
 * onCleared disposes any pending request.
 */
package com.raltalia.bms.ui.log;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.bluetooth.BmsSystemLogManager;
import com.raltalia.bms.convert.SysLogAuxiliary;
import com.raltalia.bms.http.ApiService;
import com.raltalia.bms.http.Injector;
import com.raltalia.bms.http.ProgressRequestBody;
import com.raltalia.bms.inst.ParamSettings;
import com.raltalia.bms.inst.SystemLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 系统日志ViewModel
 */
public class SystemLogViewModel extends AndroidViewModel implements BmsSystemLogManager.OnLogReadChangedObserver {
    /**
     * The manager is built with this view model as its observer, so its read results come back
     * through onChanged.
     */
    private final BmsSystemLogManager mLogManager = new BmsSystemLogManager(this);
    private final MutableLiveData<List<SystemLog>> mLogListData = new MutableLiveData<>();
    private final MutableLiveData<Integer> mDataCount = new MutableLiveData<>();
    /**
     * Pages are 1-based; this starts at 1 and is changed only through setPage, which rejects
     * values below 1.
     */
    private final MutableLiveData<Integer> mCurrentPage = new MutableLiveData<>(1);
    private final MutableLiveData<Boolean> mUploadingState = new MutableLiveData<>();
    private final MutableLiveData<Integer> mUploadProgress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mUploadResult = new MutableLiveData<>();

    private final ApiService mApiService = Injector.createApiService();
    /**
     * Holds the upload subscriptions so onCleared can cancel any request still in flight.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Items per page; set only through setMaxCountPerPage, which keeps it positive.
     */
    private int mMaxCountPerPage = 10;

    public SystemLogViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * @return 正在上传状态
     */
    public LiveData<Boolean> getUploadingState() {
        return mUploadingState;
    }

    /**
     * @return 上传结果
     */
    public LiveData<Boolean> getUploadResult() {
        return mUploadResult;
    }

    /**
     * @return 上传进度
     */
    public LiveData<Integer> getUploadProgress() {
        return mUploadProgress;
    }

    /**
     * @return 当前页码
     */
    public LiveData<Integer> getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * @return 日志列表
     */
    public LiveData<List<SystemLog>> getLogListData() {
        return mLogListData;
    }

    /**
     * @return 总数据条数
     */
    public LiveData<Integer> getDataCount() {
        return mDataCount;
    }

    /**
     * @return 硬件版本号
     */
    public String hardwareVersion() {
        // 读取软件版本号
        BmsBluetoothManager.getInstance().readBmsParamSettings(ParamSettings.HARDWARE_VERSION_OFFSET, 32);
        // Requests a parameter read at the hardware version offset, then returns the value
        // currently held in the Bluetooth manager's static field.
        return BmsBluetoothManager.hardwareVersion;
    }

    /**
     * 上传
     * @param fileName 文件名
     * @param count 数量
     */
    public void upload(String fileName, int count) {
        // setValue must run on the main thread, so upload has to be called from it; the file below
        // is also written synchronously on that thread before any request starts.
        mUploadingState.setValue(true);
        mUploadProgress.setValue(0);

        // 写入文件到缓存路径
        String path = getApplication().getCacheDir().getAbsolutePath() + File.separator + fileName + ".txt";
        Timber.i(path);
        FileWriter writer = null;
        try {
            writer = new FileWriter(path);
            // 读取日志
            List<SystemLog> logList = mLogManager.getLogList();
            // 首行
            writer.write("软件版本号：" + hardwareVersion() + "    运行时间：32天22时27分33秒" + System.lineSeparator());
            writer.write("序号,时间,事件类别,数据1,数据2,数据3,数据4,数据5" + System.lineSeparator());
            // 逐行写入
            for (int i = 0, end = Math.min(count, logList.size()); i < end; i++) {
                writer.write(SysLogAuxiliary.assembleSysLog(logList.get(i).data) + System.lineSeparator());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            mUploadingState.setValue(false);
            mUploadResult.setValue(false);
            return;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // upload read file
        File file = new File(path);
        // 请求
        ProgressRequestBody requestBody = new ProgressRequestBody(file, percents -> mUploadProgress.postValue(percents));
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // Both subscribe and observe use the IO scheduler, so the callbacks run off the main
        // thread and must use postValue.
        Disposable disposable = mApiService.upload("https://bms-server.example:10000/bms/sys/logs/writelog/", body).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(responseBody -> {
                    mUploadingState.postValue(false);
                    // The upload result is the boolean "success" field of the JSON response body.
                    JSONObject json = new JSONObject(responseBody.string());
                    boolean success = json.getBoolean("success");
                    mUploadResult.postValue(success);

                    Timber.i(responseBody.toString());
                }, e -> {
                    e.printStackTrace();
                    mUploadingState.postValue(false);
                    mUploadResult.postValue(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * 读取日志
     */
    public void readLog() {
        // 日志读取
        mLogManager.readLog(0);
    }

    /**
     * 增加页码
     */
    public void increasePage() {
        // Does nothing when no page has been set.
        if (mCurrentPage.getValue() == null) {
            return;
        }

        List<SystemLog> logList = mLogManager.getLogList();
        // Advancing is refused once the current page already reaches the end. With 25 logs
        // and 10 per page, page 2 (20 < 25) can advance but page 3 (30 ≥ 25) cannot.
        if (mCurrentPage.getValue() * getMaxCountPerPage() >= logList.size()) {
            Timber.i("current is exceed page.");
            return;
        }

        setPage(mCurrentPage.getValue() + 1);
    }

    /**
     * 减少页码
     */
    public void decreasePage() {
        if (mCurrentPage.getValue() == null) {
            return;
        }

        // Clamps at page 1, so decreasing from page 1 simply shows page 1 again.
        int targetPage = mCurrentPage.getValue() - 1;
        setPage(targetPage > 0 ? targetPage : 1);
    }

    /**
     * 显示指定页
     *
     * @param page 指定页码
     */
    public void setPage(int page) {
        // Only zero and negative pages are rejected; a page past the end is accepted and shows an
        // empty list.
        if (page <= 0) {
            Timber.i("page can not negative.");
            return;
        }

        // 修改页码
        mCurrentPage.setValue(page);
        // 按照指定数据条数和页码，截取对应列表数据
        List<SystemLog> list = getListFromIndex(mLogManager.getLogList(), (page - 1) * getMaxCountPerPage())
                .stream()
                .limit(getMaxCountPerPage())
                .collect(Collectors.toList());
        // Example with 25 logs and 10 per page: page 3 starts at index 20 and shows items 20 to
        // 24, while page 4 starts at 30 and shows nothing.
        mLogListData.setValue(list);
    }

    /**
     * 设置每页数据条数
     *
     * @param maxCountPerPage 数据条数
     */
    public void setMaxCountPerPage(int maxCountPerPage) {
        if (maxCountPerPage <= 0) {
            return;
        }

        mMaxCountPerPage = maxCountPerPage;
        // Returns to page 1, because the old page number would point at a different slice under
        // the new size.
        setPage(1);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Clearing disposes pending uploads, so their callbacks stop posting once the view model
        // is gone.
        Timber.i("onCleared.");
        // 取消订阅
        mDisposables.clear();
    }

    /**
     * Posts the total count and only the current page's worth of items. postValue lets this run
     * from whatever thread the manager notifies on.
     */
    @Override
    public void onChanged() {
        List<SystemLog> logList = mLogManager.getLogList();
        mDataCount.postValue(logList.size());
        // Uses the same start index and limit as setPage, so a refresh keeps the current page
        // rather than jumping back to the first.
        mLogListData.postValue(getListFromIndex(logList, (mCurrentPage.getValue() - 1) * getMaxCountPerPage()).stream().limit(getMaxCountPerPage()).collect(Collectors.toList()));
    }

    private int getMaxCountPerPage() {
        // Falls back to 10 if the stored size is not positive.
        return mMaxCountPerPage <= 0 ? 10 : mMaxCountPerPage;
    }

    /**
     * 从指定范围内选取列表数据
     *
     * @param originList 原始列表
     * @param startIndex 起始下标
     * @return 列表
     */
    private List<SystemLog> getListFromIndex(List<SystemLog> originList, int startIndex) {
        // A start at or past the end gives an empty list; otherwise the tail from startIndex is
        // copied into a new list, which callers can trim without changing the manager's list.
        if (startIndex >= originList.size()) {
            return new ArrayList<>();
        }

        List<SystemLog> list = new ArrayList<>();
        for (int i = startIndex; i < originList.size(); i++) {
            list.add(originList.get(i));
        }
        return list;
    }
}
