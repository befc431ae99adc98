/*
 * Numeric command codes for BMS control actions, kept as int constants with no state or methods.
 * Codes 1–6 come in discharge and charge triples: forced close, forced close that keeps its state,
 * and non-forced close. Later codes cover capacity saving, current calibration, reset, shutdown,
 * boot upgrade, balancing, log clearing, Bluetooth and buzzer overrides, clearing of accumulated
 * counters, and parameter presets.
 */
package com.raltalia.bms.inst;

/**
 * bms指令控制
 */
public final class BmsControl {

    //  以下 控制指令
    public static final int DISCHARGE_FORCE_CLOSE = 1;  //1. 放电强制关闭
    public static final int DISCHARGE_FORCE_CLOSE_KEEP = 2; //2. 放电强制关闭并保持状态
    public static final int DISCHARGE_NOT_FORCE_CLOSE = 3; //3. 放电非强制关闭
    public static final int CHARGE_FORCE_CLOSE = 4; //4. 充电强制关闭
    public static final int CHARGE_FORCE_CLOSE_KEEP = 5; //5. 充电强制关闭并保持状态
    public static final int CHARGE_NOT_FORCE_CLOSE = 6; //6. 充电非强制关闭
    public static final int CONTROL_SAVE_APPLICATION = 7;   //7. 电池容量保存
    public static final int RESET_CURRENT = 8;   //8. 电流传感器校准
    public static final int RESET_BMS = 9;   //9. 系统复位
    public static final int BMS_IN_BOOT_UPGRADE = 10;   //10. BMS进入boot升级模式
    public static final int CLOSE_BMS = 11;  //11. 关机系统
    public static final int RESET_FACTORY_SETTINGS = 12;  //12. 恢复出厂设置
    public static final int OPEN_AUTO_BALANCE = 13;  //13. 开启自动均衡
    public static final int CLOSE_AUTO_BALANCE = 14;  //14. 关闭自动均衡
    public static final int CLEAR_SYS_LOG = 15;  //15. 清除系统LOG
    public static final int BT_INITIAL = 16;   //16. 蓝牙模块初始化
    public static final int FORBID_BATTERY = 17;  //17. 禁止充放电
    public static final int RECOVER_BATTERY_USE = 18;  //18. 充放电恢复（启用充放电）
    public static final int CLOSE_DTU_10S = 19;  //19. 关闭DTU 10S

    /**
     * Numbering jumps from 19 to 28 here; codes 28–31 pair Bluetooth power and buzzer actions with
     * their opposites.
     */
    public static final int CLOSE_BT_POWER = 28;  //28. 关闭蓝牙电源
    public static final int NOT_CLOSE_BT_POWER = 29;  //29. 禁止关闭蓝牙电源
    public static final int FORCE_OPEN_BEEP = 30;  //30. 强制打开蜂鸣器
    public static final int NOT_FORCE_OPEN_BEEP = 31;  //31. 强制关闭蜂鸣器

    /**
     * Codes 32–37 each reset one accumulated counter or total.
     */
    public static final int CLEAR_ALL_DISCHARGE = 32;  //32. 清除历史放电
    public static final int CLEAR_ALL_CHARGE = 33;  //33. 清除历史充电
    public static final int CLEAR_ALL_DISCHARGE_TIME = 34;  //34. 清除累计放电时间
    public static final int CLEAR_ALL_CHARGE_TIME = 35;  //35. 清除累计充电时间
    public static final int CLEAR_RUN_TIME = 36;  //36. 清除累计运行时间
    public static final int CLEAR_PROTECT_TIMES = 37;  //37. 清除保护次数

    /**
     * Codes 38–40 select preset parameter sets for 50S packs of three chemistries.
     */
    public static final int TAI_LI_PARAMS = 38; // 50S泰力参数
    public static final int TRI_YUAN_PARAMS = 39; // 50S三元参数
    public static final int TIE_LI_PARAMS = 40; // 50S铁力参数

    /**
     * Numbering jumps from 40 to 42 for the factory, boot-upgrade and user-parameter commands.
     */
    public static final int RECOVER_FACTORY_PARAMS = 42; // 恢复出厂参数
    public static final int UPGRADE_BOOT_COMMAND = 43; //升级boot 命令
    public static final int SAVE_AS_USER_PARAMS = 44; // 保存用户参数
    public static final int USER_PARAMS = 45; // 用户参数

}
