/* (c) Sam Sample, 2014 - All rights reserved. Reproduction, modification,
   use or disclosure to third parties without express
   authority is forbidden. Generator running in demo mode!
   Please purchase a license if you want to use this software in projects.
 */

/* Command line options:   */
/* This file is generated from activity_ea.xml - do not edit manually  */
/* Generated on: -  */



/* User defined header text  */
#include <stdint.h>
static int x;
static int result;
/*Enumeration of all node names */
typedef enum {
    RUN_START,
    RUN_INIT,
    RUN_CHECK,
    RUN_POS,
    RUN_NEG,
    RUN_JOIN,
    RUN_END,
    RUN,__END__,
} BRANCHES;


int Run(void){

    BRANCHES id;

    id = RUN_INIT;
    while(id != __END__) { 
        switch(id) {
            case RUN_INIT:
                x = INPUT;
                if(x > 0){
                    id = RUN_POS;
                }else{
                    id = RUN_NEG;
                }
                break;

            case RUN_POS:
                result = 1;
                /* Target is the outgoing edge of the merge node  */
                id=RUN_END;
                break;

            case RUN_NEG:
                result = 2;
                /* Target is the outgoing edge of the merge node  */
                id=RUN_END;
                break;

            case RUN_END:
                id= __END__;
                break;

            default:
                break;

        }
    }
    return 0;
}


