/*
 * Ascending and descending breakpoint orderings by definition id, instance id, element name or
 * state id.
 */
package com.telnevio.engine.bpm.breakpoint;

public enum BreakpointCriterion {
    DEFINITION_ID_ASC,
    DEFINITION_ID_DESC,
    
    INSTANCE_ID_ASC,
    INSTANCE_ID_DESC,
    
    ELEMENT_NAME_ASC,
    ELEMENT_NAME_DESC,
    
    STATE_ID_ASC,
    STATE_ID_DESC
    ;
}
