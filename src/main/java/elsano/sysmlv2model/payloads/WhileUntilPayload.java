/*
 * Holds while and until guard texts, a type string and body activities; the strings start null.
 */
package elsano.sysmlv2model.payloads;

import java.util.ArrayList;
import java.util.List;

import elsano.sysmlv2model.SysmlV2ActivityDef;

public class WhileUntilPayload implements NodePayload{
    public  String untilGuardText = null;
    public  String whileGuardText = null;
    public  String type = null;
    /**
     * Starts empty, not null.
     */
    public List<SysmlV2ActivityDef> activity = new ArrayList<SysmlV2ActivityDef>();
}
