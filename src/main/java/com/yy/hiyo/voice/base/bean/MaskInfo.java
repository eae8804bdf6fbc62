package com.yy.hiyo.voice.base.bean;

/** A face mask to apply to the camera video: its id and the directory of its effect. */
public class MaskInfo {
    /**
     * useMask also takes null; unset fields start as 0 and null.
     */
    public long id;
    public String path;
}
