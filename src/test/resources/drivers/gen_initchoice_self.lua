-- Drives the machine generated from models/gen_initchoice_self.xml; exit status = number of failed checks.
local Machine = dofile("Machine.lua")
local Events = Machine.Events
local fails = 0

local function check(ok, what)
    if not ok then print("failed: " .. what); fails = fails + 1 end
end

local function machine(x)
    local m = Machine.new()
    m.init, m.ca, m.na, m.n1, m.n12, m.x = 0, 0, 0, 0, 0, x
    m:initialize()
    return m
end

local m = machine(1)
check(m:isInA11() and m.init == 1 and m.ca == 1 and m.na == 1 and m.n1 == 1, "initial choice")
m:processEvent(Events.e1)
check(m:isInA12() and m.n12 == 1, "e1")
m:processEvent(Events.eOut)
check(m:isInB(), "eOut")
m:processEvent(Events.eBack)
check(m:isInA12() and m.na == 2 and m.n1 == 2 and m.n12 == 2, "deep history")
local m2 = machine(0)
check(m2:isInB() and m2.init == 1 and m2.ca == 0, "initial choice else")
os.exit(fails)
