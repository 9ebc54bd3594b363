/*
 * Extends the engine's process builder with an addParameter step that returns a
 * ParameterDefinitionBuilder for a named, typed parameter.
 */
package com.telnevio.engine.bpm.process.impl;

import org.telnevio.engine.bpm.process.impl.internal.DesignProcessDefinitionImpl;

public class ProcessBuilderExt extends org.telnevio.engine.bpm.process.impl.ProcessBuilder {
    
    ProcessBuilderExt(DesignProcessDefinitionImpl designProcessDefinitionImpl, ProcessDefinitionBuilderExt processDefinitionBuilder) {
        super(designProcessDefinitionImpl, processDefinitionBuilder);
    }
    
    public ParameterDefinitionBuilder addParameter(String parameterName, String type) {
        // The cast succeeds only when getProcessBuilder returns a ProcessDefinitionBuilderExt;
        // otherwise it throws ClassCastException.
        return new ParameterDefinitionBuilder((ProcessDefinitionBuilderExt) getProcessBuilder(), process, parameterName, type);
    }
    
}
