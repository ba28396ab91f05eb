package com.valsaro.pr.mytmobile.secureconnection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is intended to both properly highlight protocol data format and
 * citings. This should prevent confusion between the actual server protocol data
 * and internal types. This is not specifically enforced, but depends on developer 
 * cohesion.
 *
 */

@Retention(RetentionPolicy.CLASS)
public @interface ProtocolData {

}
