/*
 * Data command whose type is whatever string the caller passes, meant to be one of the four
 * constants. It optionally carries an AdmanDB payload and a flag saying the data is for an update.
 */
package ru.pelraro.android.adman.engines.commands;

import ru.pelraro.android.adman.models.AdmanDB;

public class DataActionCommand extends AbstractEngineCommand {
    public static final String LOAD = "dataActionLoadCommand";
    public static final String READY = "dataActionReadyCommand";   
    public static final  String ERROR = "dataActionErrorCommand";
    public static final  String NO_DATA = "dataActionNoDataCommand";
    /**
     * Stays false unless a constructor taking the flag sets it.
     */
    private boolean dataForUpdate = false; 
    private AdmanDB data;
    
    /**
     * The type is not checked against the constants here, and the data is left null.
     */
    public DataActionCommand(String type){
        super(type);
    }
    public DataActionCommand(String type, AdmanDB data){
        super(type);
        this.data = data;
    }
    
    public DataActionCommand(String type, boolean dataForUpdate){
        super(type);
        this.dataForUpdate = dataForUpdate;
    }
    public DataActionCommand(String type, AdmanDB data, boolean dataForUpdate ){
        super(type);
        this.data = data;
        this.dataForUpdate = dataForUpdate;
    }
    
    public AdmanDB getData(){
        return this.data;
    }
    
    public boolean isDataForUpdate(){
        return this.dataForUpdate;
    }

}
