/*
 * Base class for engine commands, holding a type string, an optional array of target engine names
 * and a mutable stopped flag. The one-argument constructor leaves the target array null.
 */
package ru.pelraro.android.adman.engines.commands;

public abstract class AbstractEngineCommand implements EngineCommand {
    private String type;
    private String[] targetEngines;
    private boolean stopped;

    public AbstractEngineCommand(String type){
        this.type = type;
    }

    public AbstractEngineCommand(String type, String[] targetEngines){
        this.type = type;
        this.targetEngines = targetEngines;
    }
    /**
     * Returns the stored array itself, so callers share it and may get null.
     */
    public String[] getTargetEngines(){
        return this.targetEngines;
    }
    public String getType(){
        return this.type;
    }
    
    public boolean isStopped(){
        return stopped;
    }
    
    public void setStopped(boolean stopped){
        this.stopped = stopped;
    }
}
