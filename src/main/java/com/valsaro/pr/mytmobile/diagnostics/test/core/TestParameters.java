package com.valsaro.pr.mytmobile.diagnostics.test.core;

import java.io.Serializable;

/**
 * Test parameter container for all tests.
 * 
 */
public class TestParameters implements Serializable {
    private static final long serialVersionUID = -6963586549674216630L;
    /**
     * Typed as Object but must be Serializable at runtime, or serializing the holder throws
     * NotSerializableException. May be null.
     */
    private final Object paramsObject;

    /*
     * Since a test can have only one set of parameters, having a parameterized type for parameters makes little sense
     * and would make things awkward for given the fact that tests are stored in an array and also performed generically
     * on multiple different tests. The parameter set is represented with an object type.
     */
    public TestParameters(final Object paramsObject) {
        this.paramsObject = paramsObject;
    }

    /**
     * Gets a strongly typed reference to the parameters object (if such was supplied for it).
     * 
     * @param parametersClass
     *            Class of the parameters for the test that corresponds to the returned object pf the given type.
     * @return Returns the parameters as an object having the given type.
     */
    public <T> T getParameters(final Class<T> parametersClass) {
        // Throws ClassCastException when the object is of another type. A null object comes back
        // as null.
        return parametersClass.cast(this.paramsObject);
    }
}
