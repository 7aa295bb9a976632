/*
 * Edits a track name and description, or a waypoint label, and acts on OK according to the screen
 * id. For 17 it makes a new current track, starts it on the server or locally, sets the tracker
 * running and opens the main screen with optional prompts. For 65 it adds a waypoint at the stored
 * position; for 67 it renames the current track and saves it. Any other command just pops.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.gps.ScreenManager;
import main.gps.TrackMap;

/**
 * Forms of the track: 17 new track (name, description), 65 add waypoint
 * (label), 67 edit track (name, description of the current track).
 */
public final class TrackForm extends Form implements CommandListener {

    private final int screenId;
    final TextField name;
    final TextField description;
    final Command okCommand = new Command(Localizer.getInstance().localize("OK"), Command.OK, 1);

    public TrackForm(int screenId) {
        super(Localizer.getInstance().localize(screenId == 17 ? "StTr" : screenId == 65 ? "ADD_WAYPOINT" : "Et"));
        this.screenId = screenId;
        // Only screen 67 prefills from the current track; 17 and 65 start empty.
        Entry track = screenId == 67 ? AppSettings.getCurrentTrack() : null;
        // On 65 the only visible field is labelled Dsc and holds the waypoint label; description
        // is built but not appended.
        name = new TextField(Localizer.getInstance().localize(screenId == 65 ? "Dsc" : "name"),
                track == null ? "" : track.getName(), 64, TextField.ANY);
        description = new TextField(Localizer.getInstance().localize("Dsc"), track == null ? "" : track.getDescription(), 256, TextField.ANY);
        append(name);
        if (screenId != 65) {
            append(description);
        }
        addCommand(okCommand);
        addCommand(new Command(Localizer.getInstance().localize("cancel"), Command.CANCEL, 2));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c != okCommand) {
            ScreenManager.popScreen(0);
            return;
        }
        if (screenId == 17) {
            AppSettings.setCurrentTrack(new Entry(true));
            AppSettings.getCurrentTrack().setName(name.getString());
            AppSettings.getCurrentTrack().setDescription(description.getString());
            if (AppSettings.getUploadInterval() > 0L) {
                TrackSyncer.getInstance();
                // With an upload interval above zero the user must be logged in: otherwise screen
                // 26 opens and tracking isn't started, although the new current track is already
                // set.
                if (!TrackSyncer.isLoggedIn()) {
                    ScreenManager.openScreen(26);
                    return;
                }
                Compass.getInstance().upload();
            } else {
                Compass.getInstance().createTrack();
            }
            LocationTracker.setState((byte) 2);
            TrackMap.getInstance().startTimer();
            ScreenManager.openScreen(5);
            // Opened after 5 so the prompts sit above the main screen; the message is ALERT_1 when
            // upload is enabled, else ALERT_2.
            if (AppSettings.getUploadEnabled() || AppSettings.getSyncEnabled()) {
                // the share and upload prompts (86), whose chain can choose a live upload interval (89)
                AppSettings.putValue("mes", Localizer.getInstance().localize(AppSettings.getUploadEnabled() ? "ALERT_1" : "ALERT_2"));
                ScreenManager.openScreen(86);
            }
            return;
        }
        if (screenId == 65) {
            // Without a stored waypoint position a notice opens on 15 and this form stays under
            // it.
            if (AppSettings.getValue("wpos") == null) {
                AppSettings.putValue("msH", Localizer.getInstance().localize("ADD_WAYPOINT"));
                AppSettings.putValue("mes", Localizer.getInstance().localize("sWPM"));
                ScreenManager.openScreen(15);
                return;
            }
            Compass.getInstance().addWaypoint(name.getString());
        } else {
            // Name and description are set before updateNameDescription and saveTrack, so both see
            // the new values.
            AppSettings.getCurrentTrack().setName(name.getString());
            AppSettings.getCurrentTrack().setDescription(description.getString());
            Compass.getInstance().updateNameDescription();
            AppSettings.saveTrack(AppSettings.getCurrentTrack());
            AppSettings.persistTracks();
        }
        ScreenManager.popScreen(0);
    }
}
