/*
 * Describes a recommended APN configuration and which of its fields must match, and checks a
 * device APN against it. isFulfilled builds one FieldComparison per known field, pairing this
 * contract's value with the candidate's and a type-specific comparator. checkFields then walks
 * only the fields named in fieldsToCheck and stops at the first mismatch. Names in fieldsToCheck
 * that have no comparison entry are ignored, and a null candidate never fulfils the contract.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.ApnTypeComparator;
import unnamed.AuthTypeComparator;
import unnamed.BearerComparator;
import unnamed.FieldComparison;
import unnamed.IntegerComparator;
import unnamed.StringComparator;

public class ApnContract implements Serializable {
    private static final long serialVersionUID = 6340107107716686784L;

    /**
     * Field names that must match, using the keys registered in isFulfilled such as "apn" or
     * "mcc".
     */
    private final Set<String> fieldsToCheck;
    private final ApnSettings apn;

    public ApnContract(Set<String> fieldsToCheck, ApnSettings apn) {
        this.fieldsToCheck = fieldsToCheck;
        this.apn = apn;
    }

    /**
     * Returns true when every listed field that has a checker matches. An empty fieldsToCheck, or
     * one naming only unknown fields, yields true.
     */
    private boolean checkFields(Map<String, FieldComparison<?>> checkers) {
        logObject();

        boolean result = true;

        for (String fieldToCheck : fieldsToCheck) {
            FieldComparison<?> checker = checkers.get(fieldToCheck);
            if (checker != null) {
                DebugLog.debug("compare field " + fieldToCheck + " " + checker);
            }

            // Breaks on the first mismatch, so later fields are neither compared nor logged.
            if (checker != null && !checker.isMatching()) {
                DebugLog.debug("differs in field " + fieldToCheck);
                result = false;
                break;
            }
        }

        return result;
    }

    private void logObject() {
        DebugLog.debug("APN contract:");
        DebugLog.debug("fields to check " + fieldsToCheck);
        apn.logObject("recommended values:");
    }

    ApnSettings getApn() {
        return apn;
    }

    Set<String> getFieldsToCheck() {
        return fieldsToCheck;
    }

    /**
     * The apn parameter shadows the field, so this.apn is the recommended settings and apn is the
     * candidate; each FieldComparison gets the recommended value first.
     */
    boolean isFulfilled(ApnSettings apn) {
        boolean result = false;

        if (apn != null) {
            Map<String,FieldComparison<?>> fieldCheckers = new HashMap<>();
            // The integer and string comparators are shared across fields, while the auth type,
            // type and bearer comparisons each get their own instance.
            IntegerComparator integerChecker = new IntegerComparator(null);
            StringComparator textChecker = new StringComparator(null);

            fieldCheckers.put("authType",
                    new FieldComparison<>(this, this.apn.getAuthType(),
                            apn.getAuthType(), new AuthTypeComparator(null)));
            fieldCheckers.put("apn",
                    new FieldComparison<>(this, this.apn.getApn(),
                            apn.getApn(), textChecker));
            fieldCheckers.put("mcc",
                    new FieldComparison<>(this, this.apn.getMcc(),
                            apn.getMcc(), integerChecker));
            fieldCheckers.put("mmsPort",
                    new FieldComparison<>(this, this.apn.getMmsPort(),
                            apn.getMmsPort(), integerChecker));
            fieldCheckers.put("mmsProxy",
                    new FieldComparison<>(this, this.apn.getMmsProxy(),
                            apn.getMmsProxy(), textChecker));
            fieldCheckers.put("mmsc",
                    new FieldComparison<>(this, this.apn.getMmsc(),
                            apn.getMmsc(), textChecker));
            fieldCheckers.put("mnc",
                    new FieldComparison<>(this, this.apn.getMnc(),
                            apn.getMnc(), integerChecker));
            fieldCheckers.put("password",
                    new FieldComparison<>(this, this.apn.getPassword(),
                            apn.getPassword(), textChecker));
            fieldCheckers.put("port",
                    new FieldComparison<>(this, this.apn.getPort(),
                            apn.getPort(), integerChecker));
            fieldCheckers.put("proxy",
                    new FieldComparison<>(this, this.apn.getProxy(),
                            apn.getProxy(), textChecker));
            fieldCheckers.put("server",
                    new FieldComparison<>(this, this.apn.getServer(),
                            apn.getServer(), textChecker));
            fieldCheckers.put("type",
                    new FieldComparison<>(this, this.apn.getType(),
                            apn.getType(), new ApnTypeComparator(null)));
            fieldCheckers.put("username",
                    new FieldComparison<>(this, this.apn.getUsername(),
                            apn.getUsername(), textChecker));
            fieldCheckers.put("bearer",
                    new FieldComparison<>(this, this.apn.getBearer(),
                            apn.getBearer(), new BearerComparator(null)));

            // Comparisons are built for every known field, but only those named in fieldsToCheck
            // are evaluated.
            result = checkFields(fieldCheckers);
        }

        return result;
    }
}
