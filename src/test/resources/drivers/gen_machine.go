// Drives the machine generated from models/gen_machine.xml with Namespace=main,
// BaseClassMachine=Counters, ValidationCall=yes and -Trace; exit status = number of failed checks.
package main

import (
	"fmt"
	"os"
)

var x, ent, ext, w, p, a, b int
var fails int

// embedded in the machine: its validation handler counts the state changes
type Counters struct{ validations int }

func (c *Counters) validationHandler(from, to States) { c.validations++ }

func check(ok bool, what string) {
	if !ok {
		fmt.Println("failed: " + what)
		fails++
	}
}

func main() {
	var m Machine
	m.Initialize()
	check(m.IsInRun() && ent == 1, "initial state")
	m.ProcessEvent(evPause)
	check(m.IsInWait() && w == 1, "evPause")
	x = 0
	m.ProcessEvent(evResume)
	check(m.IsInWait(), "guard false")
	x = 10
	m.ProcessEvent(evGo)
	check(m.IsInPar() && m.IsInA1() && m.IsInB1() && ext == 1 && p == 1 && x == 0, "choice into the regions")
	check(m.ProcessEvent(evA) == 1, "region event consumed")
	m.ProcessEvent(evB)
	check(a == 1 && b == 1 && m.IsInPar(), "region events")
	m.ProcessEvent(evBack)
	check(m.IsInWait() && ent == 2 && w == 2, "history")
	x = 3
	m.ProcessEvent(evResume)
	check(m.IsInRun() && x == 2, "guard true")
	m.ProcessEvent(evGo)
	check(m.IsInWait() && ext == 2 && ent == 3 && w == 3, "choice else")
	check(m.GetInnermostActiveState() == Wait, "innermost state")
	check(m.validations == 5, "validation calls")
	os.Exit(fails)
}
