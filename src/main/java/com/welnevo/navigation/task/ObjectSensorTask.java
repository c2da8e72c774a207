package com.welnevo.navigation.task;

import android.content.Context;

import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.SensorItem;
import com.welnevo.navigation.model.Waypoint;

import java.util.ArrayList;

/**
 * Loads the sensors of one object; no object, or an answer that could not be read, gives an
 * empty list.
 */
public class ObjectSensorTask extends BaseAsyncTask<Void, Void, ArrayList<SensorItem>> {
    private final Waypoint object;

    public ObjectSensorTask(Context context, Waypoint object) {
        super(context);
        this.object = object;
    }

    @Override
    protected ArrayList<SensorItem> doInBackground(Void... params) {
        ArrayList<SensorItem> sensors = null;
        if (object != null) {
            sensors = DataRepository.getObjectSensors(object.getId());
        }
        return sensors != null ? sensors : new ArrayList<>();
    }
}
