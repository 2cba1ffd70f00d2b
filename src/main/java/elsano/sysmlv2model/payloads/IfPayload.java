/*
 * Holds a guard string plus then, else and else-if activity content.
 */
package elsano.sysmlv2model.payloads;

import java.util.ArrayList;
import java.util.List;

import elsano.sysmlv2model.SysmlV2ActivityDef;

public class IfPayload implements NodePayload{
    public  String guard = null;

    /**
     * Created eagerly, as is the else content, so neither starts null.
     */
    public SysmlV2ActivityDef activityThenContent = new SysmlV2ActivityDef();
    public SysmlV2ActivityDef activityElseContent = new SysmlV2ActivityDef();
    public List<SysmlV2ActivityDef> activityElseIfContent = new ArrayList<SysmlV2ActivityDef>();
}
