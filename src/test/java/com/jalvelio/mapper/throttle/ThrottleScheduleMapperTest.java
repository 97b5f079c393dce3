/*
 * Imports a schedule DTO with speed limits 7 (1000 bytes/s) and 8 (5000 bytes/s) and one
 * Monday–Friday 08:00–18:00 slot that refers to limit 8 by id. Import resolves that id to the
 * speed limit object. Export writes the limits back in their order and the slot back with its
 * times and limit id.
 */
package com.jalvelio.mapper.throttle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.dto.throttle.SpeedLimitDto;
import com.jalvelio.dto.throttle.ThrottleScheduleDto;
import com.jalvelio.dto.throttle.TimeSlotDto;
import com.jalvelio.shared.throttle.ThrottleSchedule;
import com.jalvelio.shared.throttle.TimeSlot;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class ThrottleScheduleMapperTest {

    @Test
    void importThenExportGivesTheSameSchedule() {
        ThrottleScheduleMapper mapper = new ThrottleScheduleMapper();
        ThrottleScheduleDto dto = new ThrottleScheduleDto(
                List.of(new SpeedLimitDto(7, 1000L), new SpeedLimitDto(8, 5000L)),
                List.of(new TimeSlotDto(DayOfWeek.MONDAY, DayOfWeek.FRIDAY, LocalTime.of(8, 0), LocalTime.of(18, 0), 8)));

        ThrottleSchedule schedule = mapper.importTransferModel(dto);
        TimeSlot slot = schedule.getTimeSlots().iterator().next();
        // The slot now holds limit 8 itself, not just its id.
        assertEquals(8, slot.getSpeedLimit().getId());

        ThrottleScheduleDto exported = mapper.exportTransferModel(schedule);
        assertEquals(List.of(7, 8), exported.getSpeedLimits().stream().map(SpeedLimitDto::getId).toList());
        // Index 1 is limit 8, whose speed survives the round trip.
        assertEquals(5000L, exported.getSpeedLimits().get(1).getSpeedInBytesPerSecond());
        assertEquals(LocalTime.of(18, 0), exported.getTimeSlots().get(0).getEndTime());
        assertEquals(8, exported.getTimeSlots().get(0).getSpeedLimitId());
    }
}
