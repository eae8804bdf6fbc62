/*
 * Empty implementation of IProgressBarService; it adds no members.
 */
package com.yy.hiyo.voice.base.voiceprogressbar;

public class KtvProgressBarService implements IProgressBarService {
}
