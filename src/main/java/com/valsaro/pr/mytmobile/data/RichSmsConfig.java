/*
 * Holds a set of rich SMS message definitions plus a SIM number and the inherited update
 * timestamp. Messages can be looked up by name, hash, match text, checksum or dialled phone
 * number. They live in a plain array that addSms and the remove methods replace with a freshly
 * built array, while updateSms overwrites a matching entry in place. Lookups scan in array order
 * and return the first hit. They log and swallow exceptions instead of throwing, so a failure
 * reads as null.
 */
package com.valsaro.pr.mytmobile.data;

import java.util.ArrayList;
import java.util.Arrays;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

public class RichSmsConfig extends BaseConfig
{

    /**
     * Constructor
     */
    public RichSmsConfig(long timeStamp)
    {
        // Only the inherited timestamp is set; mSms stays null, so isEmpty() is true until a
        // message is added or set.
        mTimeStamp = timeStamp;
    }

    /** main data, keeps content of RichSms SMS messages */
    private RichSmsData[] mSms;

    /** SIM number */
    private String mSimNumber;

    // match text may contain several numbers separated by ';'
    private ArrayList<String> parsePhoneNumbers(String match)
    {
        // Returns null when match is null or parsing throws; otherwise it returns a list that may
        // be empty. For example, "+1 (555) 010;;ext" gives ["+1555010"], because the empty piece
        // and "ext" keep no characters and are dropped.
        ArrayList<String> numbers = null;
        if (match != null)
        {
            try
            {
                // split takes a regex, hence the escaped ';'; split drops trailing empty pieces,
                // and the length check below drops any others.
                String[] separateNumbers = match.split("\\;");
                ArrayList<String> parsedNumbers = new ArrayList<String>();

                /** loop through numbers and remove all symbols except digits, '+', '*' and '#' */
                for (int i = 0; i < separateNumbers.length; i++)
                {
                    StringBuffer numberTmp = new StringBuffer();

                    // separate digits, '+' and '*', '#' symbols from string
                    for (int j = 0; j < separateNumbers[i].length(); j++)
                    {
                        char c = separateNumbers[i].charAt(j);
                        // Character.isDigit accepts any Unicode digit, not only ASCII 0-9.
                        if (Character.isDigit(c) || c == '+' || c == '*' || c == '#')
                        {
                            numberTmp.append(c);
                        }
                    }

                    // save resulting number in array
                    if (numberTmp.length() > 0)
                    {
                        parsedNumbers.add(numberTmp.toString());
                    }

                }
                numbers = parsedNumbers;
            } catch (Exception ex)
            {
                DebugLog.logError(ex, this.getClass().getSimpleName()
                        + ".parsePhoneNumbers(): Failed with " + match);
            }
        }
        return numbers;
    }

    /**
     * add new SMS to the config
     * 
     * @param sms
     */
    public void addSms(RichSmsData sms)
    {
        // A null mSms starts a new array. Each add copies the whole array, so it costs O(n).
        ArrayList<RichSmsData> smsArray = (mSms != null) ? new ArrayList<RichSmsData>(
                Arrays.asList(mSms)) : new ArrayList<RichSmsData>();
        // The new message always goes last, and no duplicate check is made here; updateSms is the
        // path that looks for a matching hash first.
        smsArray.add(sms);

        // A new array is assigned, so an array handed out earlier by getSms() stops reflecting the
        // config.
        mSms = new RichSmsData[smsArray.size()];
        smsArray.toArray(mSms);
    }

    /**
     * find RichSms SMS by phone number in a phone contact
     * 
     * @param phone
     * @return
     */
    public RichSmsData findCallWithPhone(String phone)
    {
        try
        {
            // A null or empty phone, or no messages, returns null at once; declined messages and
            // those without match text are skipped.
            if ((mSms != null) && (phone != null) && (phone.length() != 0))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData richSmsCall = mSms[i];
                    if (richSmsCall != null)
                    {
                        try
                        {
                            if (richSmsCall.isDeclined() || (richSmsCall.getMatchText() == null))
                            {
                                continue;
                            }

                            // try to find phone numbers in the match string
                            ArrayList<String> numbers = parsePhoneNumbers(richSmsCall
                                    .getMatchText());
                            if ((numbers != null) && (!numbers.isEmpty()))
                            {
                                for (String aNumber : numbers)
                                {
                                    // found match in the match string
                                    if (phone.contains(aNumber))
                                    {
                                        // Only the first occurrence is checked. With match
                                        // "5550100", phone "+5550100#" matches because only '+'
                                        // and '#' lie outside the span. Phone "15550100" fails
                                        // because the leading '1' lies outside it.
                                        int firstIndex = phone.indexOf(aNumber);
                                        int lastIndex = firstIndex + aNumber.length();
                                        boolean allDigits = true;
                                        for (int l = 0; l < phone.length(); ++l)
                                        {
                                            /** outside the match only '+', '*' and '#' are allowed */
                                            if (!(l >= firstIndex && l < lastIndex)
                                                    && ((phone).charAt(l) != '+')
                                                    && ((phone).charAt(l) != '*')
                                                    && ((phone).charAt(l) != '#'))
                                            {
                                                allDigits = false;
                                                break;
                                            }
                                        }
                                        // phone consists only of the matched number and dial symbols
                                        if (allDigits)
                                        {
                                            // The first message in array order with any fitting
                                            // number wins.
                                            return richSmsCall;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex)
                        {
                            // A failure on one message is logged, and the scan continues with the
                            // next.
                            DebugLog.logError(ex, this.getClass().getSimpleName()
                                    + ".findCallWithPhone(): Failed on matching.");
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".findCallWithPhone(): Failed.");
        }
        return null;
    }

    /**
     * get currently set sim number
     * 
     * @return
     */
    public String getSimNumber()
    {
        return mSimNumber;
    }

    /**
     * return Sms by hash and name
     * 
     * @param hash
     * @param name
     * @return
     */
    public RichSmsData getSms(String hash, String name)
    {
        // Hash and name must both be equal, case-sensitively; a null argument or a null array
        // returns null.
        RichSmsData resultSms = null;
        try
        {
            if ((mSms != null) && (hash != null) && (name != null))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData sms = mSms[i];
                    if (sms != null)
                    {
                        if (hash.equals(sms.getHash()) && name.equals(sms.getName()))
                        {
                            resultSms = sms;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".getSmsByHash(): Failed.");
        }

        return resultSms;
    }

    /**
     * return whole array of Sms
     * 
     * @return
     */
    public RichSmsData[] getSms()
    {
        // Returns the internal array itself, not a copy, or null when nothing was added or set.
        return mSms;
    }

    /**
     * return Sms by hash
     * 
     * @param hash
     * @return
     */
    public RichSmsData getSmsByHash(String hash)
    {
        RichSmsData resultSms = null;
        try
        {
            // Only the first message with an equal hash is ever returned, even if added duplicates
            // share it.
            if ((mSms != null) && (hash != null))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData sms = mSms[i];
                    if (sms != null)
                    {
                        if (hash.equals(sms.getHash()))
                        {
                            resultSms = sms;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".getSmsByHash(): Failed.");
        }

        return resultSms;
    }

    /**
     * return Sms by matchstring and security_string result
     * 
     * @param matchString
     * @param securityString
     * @return
     */
    public RichSmsData getSmsByMatchSecurityString(String matchString, String securityString)
    {
        RichSmsData resultSms = null;
        try
        {
            // Both tests are substring tests: name "PROMO1" matches "Reply PROMO1 now", and
            // checksum "ab12cd" contains "12c". A null slot, or a null name or checksum, throws
            // inside the per-message try, which logs the error and moves on.
            if ((mSms != null) && (matchString != null) && (securityString != null))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData sms = mSms[i];
                    try
                    {
                        DebugLog.logDebug(this.getClass().getSimpleName()
                                + ".getSmsByMatchSecurityString(): comparing with '" + sms.getName()
                                + "'");
                        if (matchString.contains(sms.getName()) && (sms != null)
                                && sms.getChecksum().contains(securityString))
                        {
                            resultSms = sms;
                            break;
                        }
                    } catch (Exception ex)
                    {
                        DebugLog.logError(ex, this.getClass().getSimpleName()
                                + ".getSmsByMatchSecurityString(): Failed on matching.");
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName()
                    + ".getSmsByMatchSecurityString(): Failed.");
        }

        return resultSms;
    }

    /**
     * return Sms whose match text is contained in matchString
     * 
     * @param matchString
     * @return
     */
    public RichSmsData getSmsByMatchString(String matchString)
    {
        RichSmsData resultSms = null;
        try
        {
            if ((mSms != null) && (matchString != null))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData sms = mSms[i];
                    try
                    {
                        DebugLog.logDebug(this.getClass().getSimpleName()
                                + ".getSmsByMatchString(): comparing with '" + sms.getMatchText()
                                + "'");

                        // replace left double quotation marks with plain quotes
                        matchString = matchString.replace((char) 8220, '"');

                        // Succeeds when the message's match text appears anywhere in matchString;
                        // for example, "STOP" is found in "Reply STOP to end". A null match text
                        // makes contains throw, which is logged, and the scan continues.
                        if ((sms != null) && matchString.contains(sms.getMatchText()))
                        {
                            resultSms = sms;
                            break;
                        }
                    } catch (Exception ex)
                    {
                        DebugLog.logError(ex, this.getClass().getSimpleName()
                                + ".getSmsByMatchString(): Failed on matching.");
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".getSmsByMatchString(): Failed.");
        }

        return resultSms;
    }

    /**
     * get rich sms by name
     * 
     * @param name
     * @return
     */
    public RichSmsData getSmsByName(String name)
    {
        RichSmsData resultSms = null;
        try
        {
            // Compares names exactly and case-sensitively, and the first hit wins.
            if ((mSms != null) && (name != null))
            {
                for (int i = 0; i < mSms.length; i++)
                {
                    RichSmsData sms = mSms[i];
                    if (sms != null)
                    {
                        if (name.equals(sms.getName()))
                        {
                            resultSms = sms;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".getSmsByName(): Failed.");
        }

        return resultSms;
    }

    /**
     * is this config empty
     * 
     * @return
     */
    public boolean isEmpty()
    {
        // Only a null array counts as empty; the zero-length array left after removing every
        // message makes this return false.
        if (mSms == null)
            return true;

        return false;
    }

    /**
     * remove sms from configuration
     * 
     * @param sms
     */
    public void removeSms(RichSmsData sms)
    {
        try
        {
            if ((mSms != null) && (sms != null))
            {
                // Keeps every entry except those whose hash and name both equal sms's, so all such
                // duplicates go and null slots are dropped. If sms has a null hash or name, equals
                // throws before mSms is reassigned, so the config is left unchanged.
                ArrayList<RichSmsData> smsArray = new ArrayList<RichSmsData>();
                for (int i = 0; i < mSms.length; i++)
                {

                    RichSmsData currentSms = mSms[i];
                    if (currentSms != null)
                    {
                        if (sms.getHash().equals(currentSms.getHash())
                                && sms.getName().equals(currentSms.getName()))
                        {
                            continue;
                        }
                        smsArray.add(currentSms);
                    }
                }

                mSms = new RichSmsData[smsArray.size()];
                smsArray.toArray(mSms);
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".removeSms(): Failed.");
        }
    }

    /**
     * remove sms from configuration by hash
     * 
     * @param hash
     */
    public void removeSmsByHash(String hash)
    {
        try
        {
            if ((mSms != null) && (hash != null))
            {
                // Works like removeSms but is keyed on hash alone, so every message with that hash
                // goes whatever its name; null slots are dropped too.
                ArrayList<RichSmsData> smsArray = new ArrayList<RichSmsData>();
                for (int i = 0; i < mSms.length; i++)
                {

                    RichSmsData currentSms = mSms[i];
                    if (currentSms != null)
                    {
                        if (hash.equals(currentSms.getHash()))
                        {
                            continue;
                        }
                        smsArray.add(currentSms);
                    }
                }

                mSms = new RichSmsData[smsArray.size()];
                smsArray.toArray(mSms);
            }
        } catch (Exception ex)
        {
            DebugLog.logError(ex, this.getClass().getSimpleName() + ".removeSmsByHash(): Failed.");
        }
    }

    /**
     * set new sim number to RichSms config
     * 
     * @param simNumber
     */
    public void setSimNumber(String simNumber)
    {
        mSimNumber = simNumber;
    }

    /**
     * set array of new Sms messages
     * 
     * @param sms
     */
    public void setSms(RichSmsData[] sms)
    {
        // Stores the caller's array as is, so later changes to it show in lookups; passing null
        // makes the config empty again.
        mSms = sms;
    }

    /**
     * change update timestamp
     * 
     * @param timestamp
     */
    public void setTimeStamp(long timestamp)
    {
        mTimeStamp = timestamp;
    }

    /**
     * update a message in rich sms
     * 
     * @param msg
     */
    public boolean updateSms(RichSmsData msg)
    {
        if (msg != null)
        {
            try
            {
                // With a null mSms the loop is skipped and the message is added as the first one.
                for (int i = 0; (mSms != null) && (i < mSms.length); i++)
                {
                    RichSmsData currentSms = mSms[i];
                    if (currentSms != null)
                    {
                        // The == check covers two null hashes, so a message with a null hash
                        // replaces the first stored entry whose hash is also null.
                        if ((msg.getHash() == currentSms.getHash())
                                || ((msg.getHash() != null) && msg.getHash().equals(currentSms.getHash())))
                        {
                            // preserve declined flag
                            if (mSms[i].isDeclined())
                            {
                                // Only the declined flag carries over from the old entry, so a
                                // decline survives an update; its other fields are replaced.
                                msg.setDeclined(true);
                            }
                            // replace with new sms
                            mSms[i] = msg;
                            // Replacing in place keeps the array instance and the entry's
                            // position, unlike addSms.
                            return true;
                        }
                    }

                }
                // not found, add a new SMS
                addSms(msg);
                // True for both replace and add; false only for a null msg or a caught exception.
                return true;
            } catch (Exception ex)
            {
                DebugLog.logError(ex, this.getClass().getSimpleName() + ".updateSms(): Failed.");
            }
        }
        return false;
    }

    /** serial version uid */
    private static final long serialVersionUID = 3L;

}
