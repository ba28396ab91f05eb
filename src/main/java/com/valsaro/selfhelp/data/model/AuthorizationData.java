/*
 * Tracks a user's authorization level, derived from a permission code, together with related
 * account flags: password registration, account type, employee status and zip code. setPermission
 * is the single place that computes the authorization level and the multi-line flag from the code,
 * while hasFullControl and isRestrictedAccess re-read the stored code on each call.
 * isValidMultiline combines the account type with the values setPermission produced, so both
 * setters must have run before it can report true.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.utils.Utils;

public class AuthorizationData extends DataObject
{
    /**
     * Authorization levels. The field defaults to UNAUTHORIZED until setPermission assigns one of
     * these.
     */
    public static final int UNAUTHORIZED = 0;
    public static final int NOT_SET = 1;

    public static final int AUTHORIZED = 2;

    private int authorization = UNAUTHORIZED;
    private String mPermission = null;
    private boolean passwordRegistered;
    private boolean multiLineAccount;
    private AccountTypeData.AccountType accountType;
    private boolean mEmployee = false;
    private String zipCode = null;

    public AuthorizationData()
    {
        super(DataObject.DataObjectType.AUTHORIZATION_DATA);
    }

    public int getAuthorization()
    {
        return authorization;
    }

    //Permission and Authorization value are related but not the same.
    public void setPermission(String perm){

        mPermission=perm;

        // A blank code gives NOT_SET on a single line, and "SL" gives AUTHORIZED on a single line.
        // Any other code marks the account multi-line, and only PAH, NPAH_P, GMP_M and GMP_NM_P
        // make it AUTHORIZED. Matching ignores case, so "npah_r" becomes multi-line and
        // UNAUTHORIZED.
        if(Utils.isBlank(perm)) {
            authorization=NOT_SET;
            multiLineAccount =false;
        }
        else if("SL".equalsIgnoreCase(perm)){
            authorization = AUTHORIZED;
            multiLineAccount =false;
        }
        else {
            multiLineAccount =true;
            if ("PAH".equalsIgnoreCase(perm) || "NPAH_P".equalsIgnoreCase(perm)
                    || "GMP_M".equalsIgnoreCase(perm) || "GMP_NM_P".equalsIgnoreCase(perm))
                authorization = AUTHORIZED;
            else
                authorization = UNAUTHORIZED;
        }
    }

    /**
     * True for exactly the five codes that setPermission makes AUTHORIZED. After setPermission it
     * therefore agrees with getAuthorization() == AUTHORIZED, and a blank code gives false.
     */
    public boolean hasFullControl(){

        if(!Utils.isBlank(mPermission))

            return("SL".equalsIgnoreCase(mPermission)
                    || "PAH".equalsIgnoreCase(mPermission)
                    || "NPAH_P".equalsIgnoreCase(mPermission)
                    || "GMP_M".equalsIgnoreCase(mPermission)
                    || "GMP_NM_P".equalsIgnoreCase(mPermission));


        return false;
    }

    public boolean canChangeOwnAccount()
    {
        return !isRestrictedAccess();
    }

    /**
     * Only a blank code or "NPAH_R" restricts access. Any other non-blank code, even one that
     * setPermission marks UNAUTHORIZED, is not restricted, so canChangeOwnAccount returns true for
     * it.
     */
    public boolean isRestrictedAccess()
    {
        return ((Utils.isBlank(mPermission) || "NPAH_R".equalsIgnoreCase(mPermission)));

    }

    public boolean getPasswordRegistered()
    {
        return passwordRegistered;
    }

    public boolean isMultiLineAccount() {
        return multiLineAccount;
    }

    /**
     * POSTPAID_BUSINESS_GOVERNMENT is excluded. For example, POSTPAID with "PAH" gives true, while
     * POSTPAID with "SL" gives false because "SL" clears the multi-line flag.
     */
    public boolean isValidMultiline(){
         if( (accountType==AccountTypeData.AccountType.POSTPAID || accountType==AccountTypeData.AccountType.FLEXPAY)
                  && isMultiLineAccount() == true && getAuthorization() == AUTHORIZED)  {
             return true;
         }else {
             return false;
         }
    }

    public void setPasswordRegistered(boolean passwordRegistered)
    {
        this.passwordRegistered = passwordRegistered;
    }

    public void setAccountType(AccountTypeData.AccountType accountType){
         this.accountType = accountType;
    }
    public AccountTypeData.AccountType getAccountType(){
         return accountType;
    }


    /**
     * The default branch covers values outside the three constants and shows the raw number, for
     * example "Unknown (5)".
     */
    public String getAuthorizationText()
    {
        String text;

        switch (authorization)
        {
            case UNAUTHORIZED:
                text = "Unauthorized";
                break;
            case NOT_SET:
                text = "Not set";
                break;
            case AUTHORIZED:
                text = "Authorized";
                break;
            default:
                text = "Unknown ("+authorization+")";
                break;
        }

        return text;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public void setZipCode(String code)
    {
        zipCode = code;
    }

    public boolean isEmployee()
    {
        return mEmployee;
    }

    public void setEmployee(boolean val)
    {
        mEmployee = val;
    }
}
