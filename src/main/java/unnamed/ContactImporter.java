/*
 * Runs as its own thread to load the device contacts into AppSettings: each contact with a name
 * becomes a key of the name plus ":" and a running number, mapped to a Vector of all its phone
 * numbers, and the keys are sorted at the end. The contacts-loaded flag is false while it runs and
 * set to true on every exit, including the early return when the list cannot be opened. A
 * formatted name is used when the list supports one and the contact has it; otherwise the name is
 * joined from its prefix, given, family and other parts.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * A thread that reads the names and phone numbers of all contacts into
 * the pending contacts of AppSettings and then sorts them
 */
final class ContactImporter extends Thread
{

    public final void run()
    {

        Contact contact = null;
        PIM pim;
        Enumeration contactEnum;

        // Cleared first so readers of the flag can tell that loading is in progress.
        AppSettings.setContactsLoaded(false);

        // Counter that keeps the keys unique
        int i;

        try
        {
            pim = PIM.getInstance();
            AppSettings.setContactList((ContactList)(pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY)));
            i = 0;
        }
        catch (Throwable t)
        {
            // Marks loading as done even though nothing was read, so code waiting on the flag is
            // not left waiting.
            AppSettings.setContactsLoaded(true);
            return;
        }

        try
        {

            contactEnum = ((ContactList) AppSettings.getContactList()).items();

            while (contactEnum.hasMoreElements())
            {

                contact = (Contact)contactEnum.nextElement();

                // Exceptions from this branch are not caught per contact; they end the whole
                // enumeration in the outer catch, so sortContacts() is skipped.
                if (((ContactList) AppSettings.getContactList()).isSupportedField(Contact.FORMATTED_NAME))
                {

                    if ((contact.countValues(Contact.FORMATTED_NAME)) > 0)
                    {

                        String formattedName = contact.getString(Contact.FORMATTED_NAME,0);

                        Vector phones = new Vector();
                        for (int k = 0; k < (contact.countValues(Contact.TEL)); k++)
                        {
                            phones.addElement(contact.getString(Contact.TEL, k));
                        }
                        // The counter keeps keys of equal names apart
                        AppSettings.getContactPhones().put(formattedName+":"+String.valueOf(i++), phones);
                        // Counter example: two contacts both formatted as X get keys "X:0" and
                        // "X:1", so neither entry replaces the other.
                        continue;
                    }
                }

                // Otherwise build the name from its parts
                String [] name = null;
                // Failures in this branch are caught per contact, so one bad entry only skips that
                // contact.
                try
                {

                    if (((ContactList) AppSettings.getContactList()).isSupportedField(Contact.NAME))
                    {
                        name = contact.getStringArray(Contact.NAME,0);
                    }

                    StringBuffer strBuff = null;
                    boolean hasName = false;
                    strBuff = new StringBuffer();
                    // With no name array nothing is stored for the contact.
                    if (name != null)
                    {

                        if (name[Contact.NAME_PREFIX] != null)
                        {
                            hasName = true;
                            strBuff.append(name[Contact.NAME_PREFIX]);
                        }

                        if (name[Contact.NAME_GIVEN] != null)
                        {
                            if (hasName)
                                strBuff.append(' ');
                            hasName = true;
                            strBuff.append(name[Contact.NAME_GIVEN]);
                        }

                        if (name[Contact.NAME_FAMILY] != null)
                        {
                            if (hasName)
                                strBuff.append(' ');
                            hasName = true;
                            strBuff.append(name[Contact.NAME_FAMILY]);
                        }

                        if (name[Contact.NAME_OTHER] != null)
                        {
                            if (hasName)
                                strBuff.append(' ');
                            strBuff.append(name[Contact.NAME_OTHER]);
                        }

                        // Are there any fields completed with data?
                        if (strBuff.length() != 0)
                        {
                            Vector phones = new Vector();
                            for (int k = 0; k < (contact.countValues(Contact.TEL)); k++)
                            {
                                phones.addElement(contact.getString(Contact.TEL, k));
                            }

                            // The counter keeps keys of equal names apart
                            AppSettings.getContactPhones().put(strBuff.toString()+":"+String.valueOf(i++), phones);
                        }
                    }
                }
                catch (IndexOutOfBoundsException iobe)
                {
                }
                catch (Throwable t)
                {
                }

            }

            // Runs only when the enumeration finished without an exception.
            AppSettings.sortContacts();
        }
        catch (PIMException pimExc)
        {
        }
        catch (Throwable t)
        {
        }
        finally
        {
            // The list is closed on every path once it was opened.
            if (AppSettings.getContactList() != null)
            {
                try
                {
                    ((ContactList) AppSettings.getContactList()).close();
                }
                catch (PIMException pe)
                {
                    // Nothing can be done about it
                }
            }
        }


        // Set after the list is closed, so the loaded flag is only raised once the list has been
        // released.
        AppSettings.setContactsLoaded(true);
    }

}
