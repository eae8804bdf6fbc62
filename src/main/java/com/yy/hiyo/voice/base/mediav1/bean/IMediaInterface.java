package com.yy.hiyo.voice.base.mediav1.bean;

import android.content.Context;
import android.view.View;

/**
 * What a media room needs from its host: a context, the background view layer and the
 * official-room check.
 */
public interface IMediaInterface {
    Context getContext();

    /**
     * add true attaches v to the background layer; false removes it.
     */
    void addOrRemoveViewToBackground(View v, boolean add);

    boolean isOfficialRoom(String cid);
}
