package com.dralefen.blisslock.systemservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：锁、本地密码、指纹、卡片、开锁记录、产品型号
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "blisslock.db";
    private static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 锁：lydz 蓝牙地址, mrmc 默认名称, xsmc 显示名称, mrdk 1 = 当前锁, glymm 管理员密码,
        // azsj 安装日期, sfsc 0/1 是否已上传, myd 满意度
        db.execSQL("create table locktable(id INTEGER PRIMARY KEY AUTOINCREMENT, lydz TEXT, mrmc TEXT,"
                + " xsmc TEXT, mrdk INTEGER, glymm TEXT, azsj TEXT, azdz TEXT, cpxh TEXT, yzmc TEXT,"
                + " dhhm TEXT, gpsdw TEXT, jwdjd TEXT, jwdwd TEXT, gj TEXT, sf TEXT, cs TEXT, qy TEXT,"
                + " jd TEXT, sfsc INTEGER, myd INTEGER)");
        // 密码：bh 编号, mc 名称, mm 密码, tjsj 添加日期, sfyx, mmlx 4 = 本地 5 = 临时, stid = locktable.id
        db.execSQL("create table passwordtable(id INTEGER PRIMARY KEY AUTOINCREMENT, bh TEXT, mc TEXT,"
                + " mm TEXT, tjsj TEXT, sfyx INTEGER, mmlx INTEGER, stid INTEGER)");
        db.execSQL("create table fingertable(id INTEGER PRIMARY KEY AUTOINCREMENT, bh TEXT, mc TEXT,"
                + " tjsj TEXT, sfyx INTEGER, stid INTEGER)");
        db.execSQL("create table cardtable(id INTEGER PRIMARY KEY AUTOINCREMENT, bh TEXT, mc TEXT,"
                + " tjsj TEXT, sfyx INTEGER, stid INTEGER)");
        // 开锁记录：kssj 时间, ksyh 用户, ksfs 方式, ksjg 结果, yhbh 用户编号, yhmm 密码
        db.execSQL("create table openlockrecordtable(id INTEGER PRIMARY KEY AUTOINCREMENT, kssj TEXT,"
                + " ksyh TEXT, ksfs INTEGER, ksjg INTEGER, yhbh TEXT, yhmm TEXT, stid INTEGER)");
        // 产品：sfcard / sffsmm '0' 或 '1'
        db.execSQL("create table producttable(cpmc TEXT, cpxh TEXT, sfcard TEXT, sffsmm TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
