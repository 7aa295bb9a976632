/*
 * Sends the current position text by SMS to a number, with both fields prefilled from AppSettings.
 * Confirming starts run on a new thread and pops the form at once, so the send goes on after the
 * form closes and reads both fields at that point.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import main.gps.ScreenManager;

/**
 * SMS with my position (72): the number chosen in the address book (or typed) and the position text.
 */
public final class SmsForm extends Form implements CommandListener, Runnable {

    private final TextField number;
    private final TextField text;

    public SmsForm(int screenId) {
        super(Localizer.getInstance().localize("SMS"));
        number = new TextField(Localizer.getInstance().localize("TELEPHONES"), AppSettings.getInstance().getSmsNumber(), 32, TextField.PHONENUMBER);
        String position = AppSettings.getInstance().getPositionText();
        // A null position becomes empty text, each '~' becomes a line break, and the field holds
        // at most 160 characters.
        text = new TextField(Localizer.getInstance().localize("mPos"), position == null ? "" : position.replace('~', '\n'), 160, TextField.ANY);
        append(number);
        append(text);
        addCommand(AppSettings.confirmCommand);
        addCommand(AppSettings.cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppSettings.confirmCommand) {
            // The send runs on its own thread, so the pop below doesn't wait for the network.
            new Thread(this).start();
        }
        ScreenManager.popScreen(0);
    }

    /** Sends the text (WMA, off the UI thread) */
    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number.getString());
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text.getString());
            connection.send(message);
            connection.close();
        } catch (Throwable t) {
            // Any failure of the open, the send or the close lands here; a failing close is
            // swallowed so the error report still runs.
            try {
                connection.close();
            } catch (Throwable e) {
            }
            // Two entries go onto the error list, null then US, before error screen 9 opens.
            AppSettings.addError(null);
            AppSettings.addError("US");
            ScreenManager.openScreen(9);
        }
    }
}
