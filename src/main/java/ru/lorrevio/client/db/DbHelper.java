/*
 * Creates and upgrades the SQLite database "mamba_db" at schema version 4, holding the notice,
 * serp, logins and events tables. onCreate builds all four tables on a fresh install. onUpgrade
 * walks forward from the old version, each block adding the tables introduced in the next version,
 * so an upgraded database ends up with the same set of tables.
 */
package ru.lorrevio.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "mamba_db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	/* Подсказки контроллеров (notice) */
    	db.execSQL("CREATE TABLE IF NOT EXISTS notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, controller_name TEXT, tip_id INTEGER, timestamp INTEGER, UNIQUE (controller_name, tip_id))");
    	/* Поиск пользователя (SERP)*/
    	db.execSQL(SerpProvider.SQL_CREATE_TABLE);
    	/* Список логинов успешного входа */
    	db.execSQL("CREATE TABLE IF NOT EXISTS logins (_id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT, UNIQUE(login) ON CONFLICT REPLACE);");
    	/* События */
    	db.execSQL(EventsProvider.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// step moves through the versions in order, so a version-1 database runs all three blocks.
    	// From version 2 it adds serp and logins, then events. IF NOT EXISTS makes a repeated
    	// CREATE harmless.
    	int step = oldVersion;
    	if(step == 1){
        	/* Подсказки контроллеров (notice) */
        	db.execSQL("CREATE TABLE IF NOT EXISTS notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, controller_name TEXT, tip_id INTEGER, timestamp INTEGER, UNIQUE (controller_name, tip_id))");
        	step = 2;
    	}
    	
    	if(step == 2){
        	/* Поиск пользователя (SERP)*/
        	db.execSQL(SerpProvider.SQL_CREATE_TABLE);
        	/* Список логинов успешного входа */
        	db.execSQL("CREATE TABLE IF NOT EXISTS logins (_id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT, UNIQUE(login) ON CONFLICT REPLACE);");
        	
        	step = 3;
    	}

    	// This is the last block, so step is not advanced past 3.
    	if(step == 3){
    		/* События */
    		db.execSQL(EventsProvider.SQL_CREATE_TABLE);
    	}
    }

}
