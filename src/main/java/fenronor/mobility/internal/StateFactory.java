package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class StateFactory
{
    MetaStateChanger stateMachine;
    AlarmScheduler recorder;
    MobilityServiceCallback service;

    public StateFactory(MetaStateChanger stateMachine, MobilityServiceCallback mobilityService, AlarmScheduler recorder) {
        this.stateMachine=stateMachine;
        this.service=mobilityService;
        this.recorder=recorder;
    }

    public final MetaStateTracker createState(MetaStateEvent event) {
        if (event.isStateEvent()) {
            MetaStateTracker activeMetaStateTracker=null;

            if (event.equals(MetaStateEvent.DRIVING)) {
                activeMetaStateTracker=new MetaStateMachine(this.stateMachine, this.service, this.recorder, this, MetaState.DRIVING);
            } else if (event.equals(MetaStateEvent.CYCLING)) {
                activeMetaStateTracker=new MobilityStateMachine(this.stateMachine, this.service, this.recorder, this, MetaState.CYCLING);
            }
            else if (event.equals(MetaStateEvent.WALKING)){
                activeMetaStateTracker=new ActiveMetaStateHandler(this.stateMachine, this.service, this.recorder, this, MetaState.WALKING);
            }
            else if (event.equals(MetaStateEvent.RUNNING)){
                activeMetaStateTracker=new MobilityStateController(this.stateMachine, this.service, this.recorder, this, MetaState.RUNNING);
            }
            else if (event.equals(MetaStateEvent.IDLE)){
                activeMetaStateTracker=new PassiveMetaStateHandler(this.stateMachine, this.service, this.recorder, this, MetaState.IDLE);
            }
            else{
                activeMetaStateTracker=new UnknownMetaStateHandler(this.stateMachine, this.service, this.recorder, this, MetaState.UNKNOWN);
            }

            return activeMetaStateTracker;

        }

        return null;
    }




}
