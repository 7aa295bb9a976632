package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import main.gps.ScreenManager;

/**
 * Share track (76, 83; 87 from the share prompt 86): a comment and the social networks to post to.
 * Ticking a network without an account opens its form (SettingsItemListener).
 */
public final class AccountForm extends Form implements CommandListener {

    private final int screenId;
    private final Item[] items;
    /** The item the user changed last (SettingsItemListener) */
    Item lastChangedItem;

    public AccountForm(int screenId) {
        super(Localizer.getInstance().localize("SHARE_TRACK"));
        this.screenId = screenId;
        ChoiceGroup networks = new ChoiceGroup(Localizer.getInstance().localize("SHARE"), Choice.MULTIPLE, AppSettings.networkNames, null);
        // Four networks are assumed: networkNames needs at least four entries, or setSelectedIndex
        // throws.
        for (int n = 0; n < 4; n++) {
            networks.setSelectedIndex(n, AppSettings.isNetworkEnabled(n));
        }
        // 140 is the comment's maximum length. items[0] must stay the comment field and items[1]
        // the networks, as commandAction and getItems index them that way.
        items = new Item[] {new TextField(Localizer.getInstance().localize("COMMENT"), (String) AppSettings.getValue("post_text"), 140, TextField.ANY), networks};
        append(items[0]);
        append(items[1]);
        addCommand(AppSettings.confirmCommand);
        addCommand(AppSettings.cancelCommand);
        setCommandListener(this);
        setItemStateListener(new SettingsItemListener(this));
    }

    static Item[] getItems(AccountForm form) {
        return form.items;
    }

    public final void commandAction(Command c, Displayable d) {
        // Any command but confirm, cancel included, leaves without storing the choices.
        if (c != AppSettings.confirmCommand) {
            ScreenManager.popScreen(0);
            return;
        }
        // The choices are stored in memory and in the store before the login check, so they
        // survive the detour through form 26.
        for (int n = 0; n < 4; n++) {
            AppSettings.setNetworkEnabled(n, ((ChoiceGroup) items[1]).isSelected(n));
            SettingsStore.getInstance().setNetworkEnabled(n, ((ChoiceGroup) items[1]).isSelected(n));
        }
        AppSettings.putValue("post_text", ((TextField) items[0]).getString());
        if (!TrackSyncer.isLoggedIn()) {
            // the network passwords are sent encrypted with the session id: log in first, then Select again
            ScreenManager.openScreen(26);
            return;
        }
        if (screenId == 87) {
            // back to the prompt 86, which checks the accounts before the upload (login(true))
            ScreenManager.popScreen(4);
        } else {
            ScreenManager.popScreen(0);
            AppSettings.getInstance().login(false);
        }
    }

    /** Event 5 on the track list (retry after 34 "saving failed"): save the finished track again */
    static void saveTrackAgain() {
        SettingsForm.openSavingScreen();
    }
}
