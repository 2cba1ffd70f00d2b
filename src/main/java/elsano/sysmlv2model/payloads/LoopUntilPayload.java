/*
 * Holds a loop node's until-guard text, an optional type and its body activities.
 */
package elsano.sysmlv2model.payloads;

import java.util.ArrayList;
import java.util.List;

import elsano.sysmlv2model.SysmlV2ActivityDef;

public class LoopUntilPayload implements NodePayload{
    public  String untilGuardText = null;
    public  String type = null;
    /**
     * Starts empty.
     */
    public List<SysmlV2ActivityDef> activity = new ArrayList<SysmlV2ActivityDef>();
}
