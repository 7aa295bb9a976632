/*
 * Shows the three post-track prompts as one multiple-choice group preset from AppSettings. On OK
 * every box is written to SettingsStore and back to AppSettings before the form pops.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import main.gps.ScreenManager;

/**
 * Form 106: the prompts asked after a track (share, upload, finish) on or off.
 */
public final class PromptForm extends Form implements CommandListener {

    private final ChoiceGroup prompts;
    final Command okCommand = new Command(Localizer.getInstance().localize("OK"), Command.OK, 1);

    public PromptForm(int screenId) {
        super(Localizer.getInstance().localize("ALERTS"));
        prompts = new ChoiceGroup(Localizer.getInstance().localize("ALERTS"), ChoiceGroup.MULTIPLE, new String[] {
                Localizer.getInstance().localize("SHARE"), Localizer.getInstance().localize("UPLOAD"),
                Localizer.getInstance().localize("FnTr")}, null);
        // Flags go in label order: share takes the upload-enabled flag, upload takes the sync flag
        // and finish takes auto start; the same indexes are read back on OK.
        prompts.setSelectedFlags(new boolean[] {AppSettings.getUploadEnabled(), AppSettings.getSyncEnabled(), AppSettings.getAutoStart()});
        append(prompts);
        addCommand(okCommand);
        addCommand(new Command(Localizer.getInstance().localize("cancel"), Command.CANCEL, 2));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            for (int i = 0; i < 3; i++) {
                // Slots are 1-based, so box 0 is stored in slot 1 and box 2 in slot 3.
                SettingsStore.getInstance().setPromptEnabled(prompts.isSelected(i), i + 1);
            }
            AppSettings.setUploadEnabled(prompts.isSelected(0));
            AppSettings.setSyncEnabled(prompts.isSelected(1));
            AppSettings.setAutoStart(prompts.isSelected(2));
        }
        // Cancel skips the saving above and only pops.
        ScreenManager.popScreen(0);
    }
}
