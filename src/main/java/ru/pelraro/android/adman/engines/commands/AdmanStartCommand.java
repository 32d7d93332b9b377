/*
 * Start command whose type is always admanStartCommand, carrying the ad format to start and,
 * optionally, banners to exclude. Both constructors pass only the type up, so the target engines
 * stay null.
 */
package ru.pelraro.android.adman.engines.commands;

import ru.pelraro.android.adman.models.banners.Banner;

public class AdmanStartCommand extends  AbstractEngineCommand{
    public static final String TYPE = "admanStartCommand";
    private String format;
    private Banner[] excludeBanners;
    
    public AdmanStartCommand(String format){
        super(TYPE);
        this.format = format;
    }
    
    public AdmanStartCommand(String format, Banner[] excludeBanners){
        super(TYPE);
        this.format = format;
        this.excludeBanners = excludeBanners;
    }
    
    /**
     * Null when the one-argument constructor was used.
     */
    public Banner[] getExcludeBanners(){
        return this.excludeBanners;
    }
    
    public String getFormat(){
        return format;
    }
    
}
