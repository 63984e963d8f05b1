/*
 * Bundles a contract function's name, its input values and the web3j type references of its
 * outputs.
 */
package com.brilefen.wallet.abi.datatypes;

import java.util.List;

import org.web3j.abi.datatypes.Type;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;

public class Function {
    public String name;
    public List<Type> inputParameters;
    public List<TypeReference<Type>> outputParameters;

    public Function(
            String name,
            List<Type> inputParameters,
            List<TypeReference<?>> outputTypes) {
        this.name = name;
        this.inputParameters = inputParameters;
        // Utils.convert turns the wildcard type references into the List<TypeReference<Type>> form
        // the field is declared with; the input list is stored as passed.
        this.outputParameters = Utils.convert(outputTypes);
    }

    public List<Type> getInputParameters() {
        return inputParameters;
    }

    public String getName() {
        return name;
    }

    public List<TypeReference<Type>> getOutputParameters() {
        return outputParameters;
    }
}
