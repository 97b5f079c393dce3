/*
 * Converts throttle schedules in both directions between the transfer model of DTOs and the shared
 * domain model. Each direction copies speed limits and time slots into separate lists and wraps or
 * unwraps raw ids as SpeedLimitId values, so time slots keep referring to their limit by id rather
 * than by object.
 */
package com.jalvelio.mapper.throttle;

import com.jalvelio.dto.throttle.SpeedLimitDto;
import com.jalvelio.dto.throttle.ThrottleScheduleDto;
import com.jalvelio.dto.throttle.TimeSlotDto;
import com.jalvelio.shared.throttle.SpeedLimit;
import com.jalvelio.shared.throttle.SpeedLimitId;
import com.jalvelio.shared.throttle.SpeedLimits;
import com.jalvelio.shared.throttle.ThrottleSchedule;
import com.jalvelio.shared.throttle.TimeSlot;
import com.jalvelio.shared.throttle.TimeSlots;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ThrottleScheduleMapper {

    /**
     * Limits and slots are copied in the order the DTO lists return them, one domain object per
     * DTO entry.
     */
    public ThrottleSchedule importTransferModel(ThrottleScheduleDto txModel) {

        List<SpeedLimit> speedLimits = Lists.newArrayList();
        for (SpeedLimitDto txLimit : txModel.getSpeedLimits())
            speedLimits.add(new SpeedLimit(new SpeedLimitId(txLimit.getId()), txLimit.getSpeedInBytesPerSecond()));

        List<TimeSlot> timeSlots = Lists.newArrayList();
        for (TimeSlotDto txSlot : txModel.getTimeSlots())
            timeSlots.add(new TimeSlot(txSlot.getStartDay(), txSlot.getEndDay(),
                    txSlot.getStartTime(),txSlot.getEndTime(),
                    new SpeedLimitId(txSlot.getSpeedLimitId())));

        // Goes through the create factory, with each list wrapped in its collection type.
        return ThrottleSchedule.create(new SpeedLimits(speedLimits), new TimeSlots(timeSlots));
   }

    public ThrottleScheduleDto exportTransferModel(ThrottleSchedule model) {
        List<SpeedLimitDto> speedLimits = Lists.newArrayList();
        // Unwraps the SpeedLimitId back to the raw id the DTO carries.
        for (SpeedLimit limit : model.getSpeedLimits())
            speedLimits.add(new SpeedLimitDto(limit.getId().getId(), limit.getSpeed()));

        List<TimeSlotDto> timeSlots = Lists.newArrayList();
        // The slot's speed limit reference is unwrapped with getId, mirroring how the import wraps
        // it.
        for (TimeSlot slot : model.getTimeSlots())
            timeSlots.add(new TimeSlotDto(slot.getStartDay(), slot.getEndDay(),
                    slot.getStartTime(), slot.getEndTime(),
                    slot.getSpeedLimit().getId()));

        return new ThrottleScheduleDto(speedLimits, timeSlots);
    }
}
