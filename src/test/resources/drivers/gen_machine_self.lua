-- Drives the machine generated from models/gen_machine_self.xml; exit status = number of failed checks.
local Machine = dofile("Machine.lua")
local States, Events = Machine.States, Machine.Events
local fails = 0

local function check(ok, what)
    if not ok then print("failed: " .. what); fails = fails + 1 end
end

local m = Machine.new()
m.x, m.ent, m.ext, m.w, m.p, m.a, m.b = 0, 0, 0, 0, 0, 0, 0
m:initialize()
check(m:isInRun() and m.ent == 1, "initial state")
m:processEvent(Events.evPause)
check(m:isInWait() and m.w == 1, "evPause")
m.x = 0
m:processEvent(Events.evResume)
check(m:isInWait(), "guard false")
m.x = 10
m:processEvent(Events.evGo)
check(m:isInPar() and m:isInA1() and m:isInB1() and m.ext == 1 and m.p == 1 and m.x == 0, "choice into the regions")
check(m:processEvent(Events.evA) == true, "region event consumed")
m:processEvent(Events.evB)
check(m.a == 1 and m.b == 1 and m:isInPar(), "region events")
check(m:processEvent(Events.evPause) == false and m:isInPar(), "event not consumed")
m:processEvent(Events.evBack)
check(m:isInWait() and m.ent == 2 and m.w == 2, "history")
m.x = 3
m:processEvent(Events.evResume)
check(m:isInRun() and m.x == 2, "guard true")
m:processEvent(Events.evGo)
check(m:isInWait() and m.ext == 2 and m.ent == 3 and m.w == 3, "choice else")
check(m:getInnermostActiveState() == States.Wait, "innermost state")
os.exit(fails)
