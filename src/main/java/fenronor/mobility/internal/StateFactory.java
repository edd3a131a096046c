package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class StateFactory
{
    MetaStateChanger stateMachine;
    AlarmScheduler alarmScheduler;
    MobilityServiceCallback service;

    public StateFactory(MetaStateChanger stateMachine, MobilityServiceCallback mobilityService, AlarmScheduler alarmScheduler) {
        this.stateMachine=stateMachine;
        this.service=mobilityService;
        this.alarmScheduler=alarmScheduler;
    }

    public final MetaStateTracker createState(MetaStateEvent event) {
        if (event.isStateEvent()) {
            MetaStateTracker tracker=null;

            if (event.equals(MetaStateEvent.DRIVING)) {
                tracker=new MetaStateMachine(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.DRIVING);
            } else if (event.equals(MetaStateEvent.CYCLING)) {
                tracker=new MobilityStateMachine(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.CYCLING);
            }
            else if (event.equals(MetaStateEvent.WALKING)){
                tracker=new ActiveMetaStateHandler(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.WALKING);
            }
            else if (event.equals(MetaStateEvent.RUNNING)){
                tracker=new MobilityStateController(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.RUNNING);
            }
            else if (event.equals(MetaStateEvent.IDLE)){
                tracker=new PassiveMetaStateHandler(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.IDLE);
            }
            else{
                tracker=new UnknownMetaStateHandler(this.stateMachine, this.service, this.alarmScheduler, this, MetaState.UNKNOWN);
            }

            return tracker;

        }

        return null;
    }




}
