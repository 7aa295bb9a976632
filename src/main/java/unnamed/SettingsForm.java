package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.gps.ScreenManager;

/**
 * Account of one social network: 92-95 from the share form, 96-99 after the server refused it
 * (Facebook, MySpace, Twitter, Blogger). Login, password and, for Blogger, the blog name.
 */
public final class SettingsForm extends Form implements CommandListener {

    /** A share run (SocializeTrack) is in progress */
    static boolean sharing;

    private static final String[] KEYS = {"FACEBOOK", "MYSPACE", "TWITTER", "BLOGGER"};
    private final int screenId;
    private final int network;
    private final TextField login;
    private final TextField password;
    private TextField blogName;

    public SettingsForm(int screenId) {
        // screenId 92 to 99 gives a network index from 0 to 3 by (screenId - 92) % 4; for example,
        // 97 gives 1, MYSPACE.
        super(Localizer.getInstance().localize(KEYS[(screenId - 92) % 4] + "_SETTINGS"));
        this.screenId = screenId;
        network = (screenId - 92) % 4;
        login = new TextField(Localizer.getInstance().localize("Login"), (String) AppSettings.getValue("LOGIN_" + KEYS[network]), 64, TextField.ANY);
        password = new TextField(Localizer.getInstance().localize("Password"), (String) AppSettings.getValue("PASSWORD_" + KEYS[network]), 64, TextField.PASSWORD);
        append(login);
        append(password);
        // Only BLOGGER (index 3) gets a blog name field; for the others blogName stays null, and
        // commandAction relies on that.
        if (network == 3) {
            blogName = new TextField(Localizer.getInstance().localize("BLOG_NAME"), (String) AppSettings.getValue("blogName"), 64, TextField.ANY);
            append(blogName);
        }
        addCommand(AppSettings.confirmCommand);
        addCommand(AppSettings.cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c != AppSettings.confirmCommand) {
            ScreenManager.popScreen(0);
            return;
        }
        // An empty blog name opens message 15 and returns, so nothing is saved and this form stays
        // open under it.
        if (blogName != null && blogName.getString().length() == 0) {
            AppSettings.putValue("msH", Localizer.getInstance().localize("ATTENTION"));
            AppSettings.putValue("mes", Localizer.getInstance().localize("ENTER_BLOG_NAME"));
            ScreenManager.openScreen(15);
            return;
        }
        // The account is written to AppSettings under the network's keys and to SettingsStore by
        // network index.
        AppSettings.putValue("LOGIN_" + KEYS[network], login.getString());
        AppSettings.putValue("PASSWORD_" + KEYS[network], password.getString());
        SettingsStore.getInstance().setNetworkLogin(network, login.getString());
        SettingsStore.getInstance().setNetworkPassword(network, password.getString());
        if (blogName != null) {
            AppSettings.putValue("blogName", blogName.getString());
            SettingsStore.getInstance().setBlogName(blogName.getString());
        }
        // the server checks the new account (CheckSNAccount); its hash is stored when it passes
        if (screenId < 96) {
            // Opened from the share form (92 to 95): return to it.
            ScreenManager.popScreen(0);
        } else if (!AppSettings.failedLoginScreens.isEmpty()) {
            // only the last refused network's form stays under 110 (event 99 closes it)
            ScreenManager.popScreen(0);
            // The form is closed before the next refused network is retried.
            CommandScreen.retryNextNetwork();
        } else {
            // No refused network is left: log in again, passing on the pending sync request.
            AppSettings.getInstance().login(AppSettings.syncRequested);
        }
    }

    /** Event 5 (retry after 34 "saving failed"): save the finished track again */
    static void openSavingScreen() {
        ScreenManager.openScreen(7);
    }

    /**
     * Ends the prompts of 86 and 101: sets the chosen privacy (0 public, 1 private) and goes back to
     * the main screen; the upload interval (89) and uploadQueued/syncQueued do the rest while tracking.
     */
    static void endPrompts(byte privacy, boolean chosen) {
        // Without a choice the track keeps its privacy; the main screen 5 opens either way.
        if (chosen) {
            AppSettings.getCurrentTrack().setAccessType(privacy);
            // a live track already on the server: its privacy goes with the next upload (as 112 does)
            TrackSyncer.clearTrackUpdated();
        }
        ScreenManager.openScreen(5);
    }
}
