package com.tencent.qcloud.tuicore.interfaces;

/**
 * Stand-in for the TUI component core's callback, which no registry serves: the push manager
 * names the type and passes none, so it has no members.
 */
public abstract class TUICallback {
}
