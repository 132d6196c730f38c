package com.lanvelia.ad;

import com.calrenor.shell.AdIdManager;

/**
 * One shared instance; this class declares no members of its own.
 */
public final class ShellAdListener implements AdIdManager.AdIdSwitcher {

    public static final ShellAdListener instance = new ShellAdListener();

}
