/*
 * When the account form's second item, a ChoiceGroup, changes, this opens a setup screen for the
 * first of entries 0 to 3 that is selected while AppSettings reports that entry's network disabled
 * and no credentials. Entry i opens screen 92 plus i. The item is then recorded on the form as the
 * last one changed.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import main.gps.ScreenManager;

final class SettingsItemListener implements ItemStateListener {

    SettingsItemListener(final AccountForm settings) {
        this.settings = settings;
    }

    public final void itemStateChanged(final Item item) {
        if (item == AccountForm.getItems(this.settings)[1]) {
            // The branches are checked in order, so at most one screen opens even when several
            // entries are selected.
            if (((ChoiceGroup) AccountForm.getItems(this.settings)[1]).isSelected(0) && !AppSettings.isNetworkEnabled(0) && !AppSettings.hasCredentials(0)) {
                ScreenManager.openScreen(92);
            } else if (((ChoiceGroup) AccountForm.getItems(this.settings)[1]).isSelected(1) && !AppSettings.isNetworkEnabled(1) && !AppSettings.hasCredentials(1)) {
                ScreenManager.openScreen(93);
            } else if (((ChoiceGroup) AccountForm.getItems(this.settings)[1]).isSelected(2) && !AppSettings.isNetworkEnabled(2) && !AppSettings.hasCredentials(2)) {
                ScreenManager.openScreen(94);
            } else if (((ChoiceGroup) AccountForm.getItems(this.settings)[1]).isSelected(3) && !AppSettings.isNetworkEnabled(3) && !AppSettings.hasCredentials(3)) {
                ScreenManager.openScreen(95);
            }
            // This is recorded whether or not a screen was opened.
            this.settings.lastChangedItem = AccountForm.getItems(this.settings)[1];
        }
    }

    private final AccountForm settings;
}
