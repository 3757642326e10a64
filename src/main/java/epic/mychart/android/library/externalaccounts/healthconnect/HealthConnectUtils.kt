/*
 * Reads health records from the platform's Health Connect client and turns them into flowsheet
 * readings, and also manages the stored background-access and onboarding state used to decide
 * which prompts to show. syncHealthData is the central path: for each requested row type it picks
 * either a raw-record read or a daily-aggregate read, uses a saved changes token for incremental
 * reads when one exists, converts the results into the unit chosen for that row type, and writes
 * fresh tokens back into the caller's map. Permission helpers check the already granted
 * permissions before launching the system dialog. Sync failures are sent to the error notifier or,
 * for some permission failures, shown once as a notification per link and row type.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.WheelchairPushesRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.BloodGlucose
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Temperature
import androidx.health.connect.client.units.Volume
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataErrorNotifier
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataRecorder
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSourceSelector
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper
import epic.mychart.android.library.general.FeatureAccess
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues
import epic.mychart.android.library.trackmyhealth.supportclasses.BloodPressureFormatter
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.NotificationHelper
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.SettingsReader
import epic.mychart.android.library.utilities.UnitConversions
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class HealthConnectUtils {
    companion object {
        /**
         * Preference keys shared by the card-dismissal and background-status getters and setters
         * below, so each getter and setter pair must keep using the same key.
         */
        private const val BACKGROUND_ACCESS_CARD_DISMISSED_KEY = "epic.mychart.android.library.healthlinks#BACKGROUND_ACCESS_CARD_DISMISSED"
        private const val BACKGROUND_ACCESS_STATUS_PREF = "epic.mychart.android.library.healthlinks#BACKGROUND_ACCESS_STATUS"
        /**
         * Middle part of the per-link, per-row-type key built by buildNotificationKey to remember
         * that the permission notification was already shown.
         */
        private const val ALARM_NOTIFICATION_PREF_PREFIX = "HealthConnectSecurityExceptionNotification"

        /**
         * Returns true if the background access card has been dismissed by the user.
         *
         * @return true if dismissed, false otherwise.
         */
        @JvmStatic
        fun isBackgroundAccessCardDismissed() : Boolean {
            // Reads the flag that setBackgroundAccessCardDismissed writes and
            // resetBackgroundAccessPrompt clears.
            return PreferenceStore.getBoolean(BACKGROUND_ACCESS_CARD_DISMISSED_KEY)
        }

        @JvmStatic
        fun setBackgroundAccessCardDismissed(wasDismissed: Boolean) {
            PreferenceStore.setBoolean(BACKGROUND_ACCESS_CARD_DISMISSED_KEY, wasDismissed)
        }

        /**
         * Returns the stored background access status.
         *
         * @return the stored status, [IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN] if none was stored
         */
        @JvmStatic
        fun getBackgroundAccessStatus(): IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus {
            // When nothing has been stored yet, the UNKNOWN value is passed as the default, so
            // getEnum receives UNKNOWN's own raw value and the result is UNKNOWN.
            val rawStatus = PreferenceStore.getString(BACKGROUND_ACCESS_STATUS_PREF, IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN.value)
            return IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.getEnum(rawStatus)
        }

        @JvmStatic
        fun setBackgroundAccessStatus(status: IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus) {
            // Public writes go through the non-committing path; only launchBackgroundAccessCheck
            // asks for the committing one.
            storeBackgroundAccessStatus(status, writeSynchronously = false)
        }

        /**
         * Both branches write the same key. The commit path is chosen when the caller needs the
         * value written before it goes on, as launchBackgroundAccessCheck does from a coroutine.
         */
        private fun storeBackgroundAccessStatus(status: IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus, writeSynchronously: Boolean) {
            if (writeSynchronously) {
                PreferenceStore.commitString(BACKGROUND_ACCESS_STATUS_PREF, status.value)
                return
            }
            PreferenceStore.setString(BACKGROUND_ACCESS_STATUS_PREF, status.value)
        }

        // If Health Connect is enabled for the patient, they have not yet completed the onboarding screen flow
        // and the card is not snoozed.
        @JvmStatic
        fun shouldShowOnboardingCard(context: Context?) : Boolean {
            // The card is never shown when Health Connect is off, whatever the onboarding and
            // snooze settings say.
            if (!isHealthConnectEnabled(context)) {
                return false
            }

            // A finished onboarding flow is recorded as the string "1". Any other value, or no
            // value, lets the check go on to the snooze date.
            if (SettingsReader.getSetting("epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE", false) == "1") {
                return false
            }

            // The snooze date is stored in the server date format. A missing or unparseable value
            // yields null, which counts as not snoozed.
            val snoozeDate = DateUtil.parseDate(
                SettingsReader.getSetting("epic.mychart.android.library.healthlinks#SNOOZE_DATE", false),
                DateUtil.DateFormatType.SERVER
            )

            // The card is hidden while the snooze date is now or later. For example, a snooze date
            // two days ahead hides it, and a snooze date from yesterday or a null date shows it.
            return !(snoozeDate != null && snoozeDate >= Date())
        }

        fun isBelowAndroid14(): Boolean {
            // UPSIDE_DOWN_CAKE is API 34 (Android 14). Below it, launchBackgroundAccessCheck does
            // nothing and the once-per-type permission notification in notifySyncError may be
            // shown.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        }

        @JvmStatic
        fun isHealthConnectEnabled(context: Context?): Boolean {
            // A null context always counts as disabled. shouldShowOnboardingCard and
            // getFlowsheetReadingSource depend on this.
            if (context == null) {
                return false
            }
            // The user preference defaults to true, so Health Connect counts as on until it is
            // turned off explicitly.
            val isPreferenceEnabled = PreferenceStore.getBooleanOrDefault(MyChartManager.sPrefKeyHealthConnect, true)
            val isServiceAvailable = FeatureAccess.isServiceAvailable(EpicServicesAvailable2024.HEALTH_CONNECT)
            // Only UNAVAILABLE disqualifies. UNINSTALLED and UPDATE_REQUIRED still count as
            // enabled, so the feature is offered even when the provider still needs installing or
            // updating.
            val isSdkAvailable = getHealthConnectSdkStatus(context) != HealthConnectSdkStatus.UNAVAILABLE
            return isPreferenceEnabled && isServiceAvailable && isSdkAvailable
        }

        @JvmStatic
        fun syncHealthData(
            context: Context?,
            orgId: String,
            linkId: String,
            daysBack: Int,
            isSyncInBackground: Boolean,
            dataTypes: IntArray,
            unitMap: Map<Int, String>,
            client: HealthConnectClient,
            tokenMap: HashMap<Int, String>
        ): Map<Int, List<NewFlowsheetReading>> {

            // Insertion-ordered, so the returned map lists row types in the order they appear in
            // dataTypes. A type that failed or was skipped has no entry at all.
            val readingsByType = LinkedHashMap<Int, List<NewFlowsheetReading>>()
            val syncedReadings = ArrayList<NewFlowsheetReading>()
            // Only row types that have a key here are synced. The rest of dataTypes is silently
            // skipped.
            val dataTypeKeys = HealthConnectSyncHelper.getDataTypeKeys(linkId, dataTypes)

            // Blocks the calling thread until every row type has been read. The suspend reads
            // inside run on the Default dispatcher, and row types are handled one after another,
            // not in parallel.
            runBlocking(Dispatchers.Default) {
                for (rowType in dataTypes) {
                    if (!dataTypeKeys.containsKey(rowType)) {
                        continue
                    }
                    // A row type with no mapped record class is skipped without an entry or an
                    // error.
                    val recordClass = FlowsheetReadingMapper.getRecordClass(rowType) ?: continue
                    val unitKey = unitMap[rowType]
                    val readings = mutableListOf<NewFlowsheetReading>()
                    // The last recorded time seeds the max-timestamp result of the add*Readings
                    // helpers. Readings older than it are still added, because those helpers do
                    // not filter by it.
                    val lastRecordedTime = HealthDataRecorder.getLastRecordedTime(linkId, rowType)

                    // Record types that are read as daily totals
                    val aggregateField: AggregateMetric<*>? = when (recordClass) {
                        StepsRecord::class -> StepsRecord.COUNT_TOTAL
                        DistanceRecord::class -> DistanceRecord.DISTANCE_TOTAL
                        ExerciseSessionRecord::class -> ExerciseSessionRecord.EXERCISE_DURATION_TOTAL
                        WheelchairPushesRecord::class -> WheelchairPushesRecord.COUNT_TOTAL
                        else -> null
                    }

                    try {
                        // A saved token means a previous full read stored one, so only changes
                        // since then are fetched. Without a token, the whole daysBack window is
                        // read and a token is stored if any data came back.
                        val savedToken = tokenMap[rowType]
                        if (aggregateField == null) {
                            // Raw records, whether full or changed, all go through
                            // addRecordReadings, which turns each record into zero or more
                            // readings.
                            val records = if (savedToken != null) {
                                fetchChangesPage(recordClass, rowType, client, savedToken, tokenMap)
                            } else {
                                fetchRecordsPage(daysBack, recordClass, rowType, client, tokenMap)
                            }
                            addRecordReadings(records, rowType, unitKey, readings, lastRecordedTime, isSyncInBackground)
                        } else {
                            val groupedResults = if (savedToken != null) {
                                val changedRecords = fetchChangesPage(recordClass, rowType, client, savedToken, tokenMap)
                                // Changed records are not summed directly. Each distinct day they
                                // touch is re-aggregated in full, so a day's reading is that day's
                                // complete total and not just the new part.
                                fetchGroupedDailyAggregates(changedRecords, aggregateField, client)
                            } else {
                                fetchAggregatedMetric(aggregateField, recordClass, rowType, daysBack, client, tokenMap)
                            }
                            // The readings list is filled in place. If any call above throws, the
                            // list is dropped and this row type gets no map entry.
                            addGroupedPeriodReadings(groupedResults, aggregateField, recordClass, rowType, unitKey, readings, lastRecordedTime, isSyncInBackground)
                        }

                        syncedReadings.addAll(readings)
                        readingsByType[rowType] = readings
                    } catch (sex: SecurityException) {
                        // Each listed exception ends only the current row type, and the loop goes
                        // on with the next one. Any other exception type escapes runBlocking and
                        // ends the whole sync.
                        handleSyncException(context, sex, orgId, rowType, linkId)
                    } catch (ise: IllegalStateException) {
                        handleSyncError(context, ise, orgId, rowType, linkId)
                    } catch (re: RemoteException) {
                        handleSyncError(context, re, orgId, rowType, linkId)
                    } catch (ioEx: IOException) {
                        handleSyncError(context, ioEx, orgId, rowType, linkId)
                    }
                }
            }

            // Holds readings only for row types that got through without one of the caught
            // exceptions. tokenMap may also have been updated along the way.
            return readingsByType
        }

        // Aggregates each day that has records separately.
        internal suspend fun fetchGroupedDailyAggregates(
            allRecords: List<Record>,
            aggregateField: AggregateMetric<*>,
            healthConnectClient: HealthConnectClient
        ) : MutableList<AggregationResultGroupedByPeriod> {
            val result = mutableListOf<AggregationResultGroupedByPeriod>()

            // With no changed records there are no days to aggregate, and no aggregate requests
            // are made.
            if (allRecords.isEmpty()) {
                return result
            }

            // Each record's end time is converted to a calendar day in the device's current time
            // zone, so the same record can fall on a different day if the zone changes.
            val dates = mutableListOf<LocalDate>()

            // Only the four aggregated record types give an end time. Any other record yields null
            // and adds no day.
            allRecords.map { record ->
                when (record::class) {
                    StepsRecord::class -> (record as StepsRecord).endTime
                    DistanceRecord::class -> (record as DistanceRecord).endTime
                    ExerciseSessionRecord::class -> (record as ExerciseSessionRecord).endTime
                    WheelchairPushesRecord::class -> (record as WheelchairPushesRecord).endTime
                    else -> null
                }?.let { endTime ->
                    dates.add(endTime.atZone(ZoneId.systemDefault()).toLocalDate())
                }
            }

            // Days are de-duplicated first, so one request is made per distinct day. For example,
            // three changed step records ending at 08:00 and 21:00 on one day and 01:00 the next
            // day produce two requests, each covering 00:00 to the last instant of its day and
            // sliced into one daily bucket.
            dates.toSet().map { date ->
                result.addAll(
                    healthConnectClient.aggregateGroupByPeriod(
                        request = AggregateGroupByPeriodRequest(
                            metrics = setOf(aggregateField),
                            timeRangeFilter = TimeRangeFilter.between(date.atStartOfDay(), date.atTime(LocalTime.MAX)),
                            timeRangeSlicer = Period.ofDays(1)
                        )
                    )
                )
            }

            return result
        }

        /**
         * Reads the daily aggregates of the last [dayBack] days and stores a changes token for [rowType]
         * when there are any.
         */
        internal suspend fun fetchAggregatedMetric(
            aggregateField: AggregateMetric<*>,
            dataType: KClass<out Record>,
            rowType: Int,
            dayBack: Int,
            healthConnectClient: HealthConnectClient,
            tokenMap: HashMap<Int, String>
        ) : List<AggregationResultGroupedByPeriod> {
            // Starts at local midnight daysBack days ago. For example, with dayBack 7 the window
            // starts at 00:00 seven days ago, so today's partial day plus seven whole days are
            // included.
            val startDate = LocalDate.now().minusDays(dayBack.toLong()).atStartOfDay()
            val aggregateRequest = AggregateGroupByPeriodRequest(
                metrics = setOf(aggregateField),
                timeRangeFilter = TimeRangeFilter.after(startDate),
                timeRangeSlicer = Period.ofDays(1)
            )

            // Returns one entry per daily slice from the start date onward.
            val response = healthConnectClient.aggregateGroupByPeriod(aggregateRequest)
            // With no buckets, no changes token is stored, so the next sync again does a full
            // aggregate read instead of an incremental one.
            if (response.isEmpty()) { return response }

            // The token is requested after the aggregate read, so the next incremental read covers
            // changes made from about this point on.
            val request = ChangesTokenRequest(setOf(dataType))
            val token = healthConnectClient.getChangesToken(request)
            tokenMap[rowType] = token
            return response
        }

        /** [fetchAggregatedMetric] keeping the new changes token in [queryCache] under the row type. */
        @JvmName("fetchAggregatedMetricIntoCache")
        internal suspend fun fetchAggregatedMetric(aggregateField: AggregateMetric<*>, dataType: KClass<out Record>, rowType: Int, dayBack: Int,
                healthConnectClient: HealthConnectClient, queryCache: HashMap<String, Any?>) =
            cacheTokens(queryCache) { fetchAggregatedMetric(aggregateField, dataType, rowType, dayBack, healthConnectClient, it) }

        /** [fetchRecordsPage] keeping the new changes token in [queryCache] under the row type. */
        @JvmName("fetchRecordsPageIntoCache")
        internal suspend fun fetchRecordsPage(dayBack: Int, recordType: KClass<out Record>, rowType: Int,
                healthConnectClient: HealthConnectClient, queryCache: HashMap<String, Any?>) =
            cacheTokens(queryCache) { fetchRecordsPage(dayBack, recordType, rowType, healthConnectClient, it) }

        /** [fetchChangesPage] keeping the next changes token in [queryCache] under the row type. */
        @JvmName("fetchChangesPageIntoCache")
        internal suspend fun fetchChangesPage(recordType: KClass<out Record>, rowType: Int, healthConnectClient: HealthConnectClient,
                token: String, queryCache: HashMap<String, Any?>) =
            cacheTokens(queryCache) { fetchChangesPage(recordType, rowType, healthConnectClient, token, it) }

        private inline fun <T> cacheTokens(queryCache: HashMap<String, Any?>, read: (HashMap<Int, String>) -> T): T {
            val tokens = HashMap<Int, String>()
            return read(tokens).also { tokens.forEach { (rowType, token) -> queryCache[rowType.toString()] = token } }
        }

        internal suspend fun fetchRecordsPage(
            dayBack: Int,
            recordType: KClass<out Record>,
            rowType: Int,
            healthConnectClient: HealthConnectClient,
            tokenMap: HashMap<Int, String>,
            pageToken: String? = null
        ): MutableList<Record> {
            val list = mutableListOf<Record>()

            // Unlike fetchAggregatedMetric, the window starts at the current time of day and not
            // at midnight. For example, at 15:00 with dayBack 7 it starts at 15:00 seven days ago.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -dayBack)
            val startDate = calendar.time.toInstant()

            val request = ReadRecordsRequest(
                recordType = recordType,
                timeRangeFilter = TimeRangeFilter.after(startDate),
                pageToken = pageToken
            )

            // Each call reads one page. A non-blank pageToken in the response means more pages
            // follow, and they are read by recursion with the same window.
            val response = healthConnectClient.readRecords(request)
            list.addAll(response.records)

            // Only the last page, where the pageToken is null or blank, goes on to request a
            // changes token, so each full read stores at most one token.
            if (!StringUtils.isNullOrWhiteSpace(response.pageToken)) {
                list.addAll(
                    fetchRecordsPage(
                        dayBack = dayBack,
                        recordType = recordType,
                        rowType = rowType,
                        healthConnectClient = healthConnectClient,
                        tokenMap = tokenMap,
                        pageToken = response.pageToken
                    )
                )
            } else {
                // The list here holds only the last page's records. If that page is empty, no
                // token is stored even when earlier pages had records, and the next sync does a
                // full read again.
                if (list.isEmpty()) {
                    return list
                }

                val request = ChangesTokenRequest(setOf(recordType))
                val token = healthConnectClient.getChangesToken(request)
                tokenMap[rowType] = token
            }

            return list
        }

        internal suspend fun fetchChangesPage(
            recordType: KClass<out Record>,
            rowType: Int,
            healthConnectClient: HealthConnectClient,
            token: String,
            tokenMap: HashMap<Int, String>
        ): MutableList<Record> {
            val allRecords = mutableListOf<Record>()
            // Reads one batch of changes since the given token.
            var response = healthConnectClient.getChanges(token)

            // When the saved token has expired, a new token is requested and its changes are read
            // in place of the old ones.
            if (response.changesTokenExpired) {
                val request = ChangesTokenRequest(setOf(recordType))
                val newToken = healthConnectClient.getChangesToken(request)
                response = healthConnectClient.getChanges(newToken)
            }

            // Only inserted or updated records are kept. Deletion changes are dropped, so removals
            // in Health Connect are never turned into readings.
            allRecords.addAll(response.changes.filterIsInstance<UpsertionChange>().map { it.record })

            // When more changes remain, the next batch is read by recursion with nextChangesToken,
            // and its records are appended after the current ones.
            if (response.hasMore) {
                allRecords.addAll(
                    fetchChangesPage(
                        recordType = recordType,
                        rowType = rowType,
                        healthConnectClient = healthConnectClient,
                        token = response.nextChangesToken,
                        tokenMap = tokenMap
                    )
                )
            } else {
                // Only the final batch stores its nextChangesToken, so the saved token points past
                // every change read here.
                tokenMap[rowType] = response.nextChangesToken
            }

            return allRecords
        }

        /**
         * addRecordReadings - process the Record and converts to NewFlowsheets reading
         * add the converted flowsheets to the reading
         * return the max time stamp
         **/
        internal fun addRecordReadings(
            list: List<Record>,
            rowType: Int,
            unitKey: String?,
            readings: MutableList<in NewFlowsheetReading>,
            lastReadingTimeEpochMilliseconds: Long,
            isSyncInBackground: Boolean
        ): Long {
            // Starts from the last recorded time and rises to the newest timestamp of any reading
            // added below. Records that produce no reading leave it unchanged.
            var maxTimestamp = lastReadingTimeEpochMilliseconds
            for (record in list) {
                val metadataValues = HashMap<MetadataValues.StrictMetadataKey, String>()
                // Every branch that yields a value sets recordTime, so the current time is never
                // used as a reading's timestamp.
                var recordTime = Instant.now()
                val source = FlowsheetReadingExternalSource.HEALTH_CONNECT
                // The unit is worked out once per row type and unit key. A null unit makes most
                // converters return null, and the record is then skipped.
                val unit = FlowsheetReadingMapper.getUnit(rowType, unitKey, source)
                val value: Double? = when (record::class) {
                    HeightRecord::class -> {
                        val heightRecord = record as HeightRecord
                        recordTime = heightRecord.time
                        // Height falls back to inches when no unit is resolved, so height always
                        // yields a value whenever the length can be converted.
                        convertLength(heightRecord.height, unit, FlowsheetReadingUnit.Inch)
                    }
                    WeightRecord::class -> {
                        val weightRecord = record as WeightRecord
                        recordTime = weightRecord.time
                        convertMass(weightRecord.weight, unit)
                    }
                    LeanBodyMassRecord::class -> {
                        val leanBodyMassRecord = record as LeanBodyMassRecord
                        recordTime = leanBodyMassRecord.time
                        convertMass(leanBodyMassRecord.mass, unit)
                    }
                    BodyFatRecord::class -> {
                        val bodyFatRecord = record as BodyFatRecord
                        recordTime = bodyFatRecord.time
                        // The percentage is passed through as stored, with no unit conversion.
                        bodyFatRecord.percentage.value
                    }
                    HeartRateRecord::class -> {
                        val heartRateRecord = record as HeartRateRecord

                        // Every sample becomes its own reading
                        for (sample in heartRateRecord.samples) {
                            // Each sample uses its own time, and the unit is always beats per
                            // minute, whatever the row type's configured unit is.
                            val timestamp = sample.time.toEpochMilli()

                            val reading = NewFlowsheetReading.getNewFlowsheetReading(
                                sample.beatsPerMinute,
                                FlowsheetReadingExternalSource.HEALTH_CONNECT,
                                rowType,
                                FlowsheetReadingUnit.BeatsPerMinute,
                                timestamp,
                                isSyncInBackground = isSyncInBackground
                            )
                            // These per-sample readings get the record's metadata but none of the
                            // strict metadata gathered in metadataValues.
                            reading.addMetadata(heartRateRecord.metadata)
                            readings.add(reading)
                            maxTimestamp = max(maxTimestamp, timestamp)
                        }
                        // Returning null keeps the shared code below from adding one more reading
                        // for the whole record.
                        null
                    }
                    BodyTemperatureRecord::class -> {
                        val bodyTemperatureRecord = record as BodyTemperatureRecord
                        recordTime = bodyTemperatureRecord.time
                        convertTemperature(bodyTemperatureRecord.temperature, unit)
                    }
                    BloodPressureRecord::class -> {
                        val bloodPressureRecord = record as BloodPressureRecord
                        // The same measurement time is used for the combined reading and for both
                        // the split readings.
                        val timestamp = bloodPressureRecord.time.toEpochMilli()

                        // Row type 32105 gets one reading holding the combined value built by
                        // BloodPressureFormatter. Any other row type gets two readings, with
                        // systolic under row type 32007 and diastolic under row type 32008,
                        // whatever rowType was passed in.
                        if (rowType == 32105) {
                            // Make a combined reading
                            val combinedValue = BloodPressureFormatter.getCombinedBloodPressureString(
                                bloodPressureRecord.systolic.inMillimetersOfMercury,
                                bloodPressureRecord.diastolic.inMillimetersOfMercury
                            )
                            val reading = NewFlowsheetReading.getNewFlowsheetReadingForDate(
                                combinedValue,
                                source,
                                32105,
                                FlowsheetReadingUnit.MillimetersOfMercury,
                                Date(timestamp),
                                isSyncInBackground = isSyncInBackground
                            )
                            reading.addMetadata(bloodPressureRecord.metadata)
                            readings.add(reading)
                        } else {
                            // The split readings both use millimeters of mercury, whatever unit is
                            // configured for the row type.
                            val systolicReading = NewFlowsheetReading.getNewFlowsheetReading(
                                bloodPressureRecord.systolic.inMillimetersOfMercury,
                                source,
                                32007,
                                FlowsheetReadingUnit.MillimetersOfMercury,
                                timestamp,
                                isSyncInBackground = isSyncInBackground
                            )
                            systolicReading.addMetadata(bloodPressureRecord.metadata)
                            readings.add(systolicReading)

                            val diastolicReading = NewFlowsheetReading.getNewFlowsheetReading(
                                bloodPressureRecord.diastolic.inMillimetersOfMercury,
                                source,
                                32008,
                                FlowsheetReadingUnit.MillimetersOfMercury,
                                timestamp,
                                isSyncInBackground = isSyncInBackground
                            )
                            diastolicReading.addMetadata(bloodPressureRecord.metadata)
                            readings.add(diastolicReading)
                        }
                        // Blood pressure readings are added directly, so the max timestamp is
                        // updated here rather than in the shared code below.
                        maxTimestamp = max(maxTimestamp, timestamp)
                        null
                    }
                    RespiratoryRateRecord::class -> {
                        val respiratoryRateRecord = record as RespiratoryRateRecord
                        recordTime = respiratoryRateRecord.time
                        respiratoryRateRecord.rate
                    }
                    OxygenSaturationRecord::class -> {
                        val oxygenSaturationRecord = record as OxygenSaturationRecord
                        recordTime = oxygenSaturationRecord.time
                        oxygenSaturationRecord.percentage.value
                    }
                    BloodGlucoseRecord::class -> {
                        val bloodGlucoseRecord = record as BloodGlucoseRecord
                        recordTime = bloodGlucoseRecord.time
                        // The meal relation is recorded even when the glucose value cannot be
                        // converted. Because the reading is then skipped, the metadata is dropped
                        // as well.
                        val glucoseValue = convertBloodGlucose(bloodGlucoseRecord.level, unit)

                        // Relation to meal: 2 fasting, 3 before a meal, 4 after a meal
                        val mealTime = when (bloodGlucoseRecord.relationToMeal) {
                            2 -> MetadataValues.BloodGlucoseMealTime.Fasting.toString()
                            3 -> MetadataValues.BloodGlucoseMealTime.Preprandial.toString()
                            4 -> MetadataValues.BloodGlucoseMealTime.Postprandial.toString()
                            else -> null
                        }
                        if (mealTime != null) {
                            metadataValues[MetadataValues.StrictMetadataKey.BloodGlucoseMealTime] = mealTime
                        }
                        glucoseValue
                    }
                    ActiveCaloriesBurnedRecord::class -> {
                        val caloriesRecord = record as ActiveCaloriesBurnedRecord
                        recordTime = caloriesRecord.endTime
                        // Interval records such as calories, floors, nutrition and hydration are
                        // timestamped at their end time.
                        convertEnergy(caloriesRecord.energy, unit)
                    }
                    FloorsClimbedRecord::class -> {
                        val floorsClimbedRecord = record as FloorsClimbedRecord
                        recordTime = floorsClimbedRecord.endTime
                        floorsClimbedRecord.floors
                    }
                    NutritionRecord::class -> {
                        val nutritionRecord = record as NutritionRecord
                        recordTime = nutritionRecord.endTime
                        // Which nutrient is read depends on rowType and not on the record, so one
                        // nutrition record gives a value only for the nutrient this row type asks
                        // for.
                        convertNutritionValue(nutritionRecord, rowType, unit)
                    }
                    RestingHeartRateRecord::class -> {
                        val restingHeartRateRecord = record as RestingHeartRateRecord
                        recordTime = restingHeartRateRecord.time
                        // The resting rate is a whole number and is widened to Double for the
                        // reading.
                        restingHeartRateRecord.beatsPerMinute.toDouble()
                    }
                    Vo2MaxRecord::class -> {
                        val vo2MaxRecord = record as Vo2MaxRecord
                        recordTime = vo2MaxRecord.time
                        val vo2MaxValue = vo2MaxRecord.vo2MillilitersPerMinuteKilogram

                        // Measurement method: 2 non-exercise prediction, 3 and 4 maximal exercise, 5 sub-maximal exercise
                        val testType = when (vo2MaxRecord.measurementMethod) {
                            2 -> MetadataValues.VO2MaxTestType.PredictionNonExercise
                            3, 4 -> MetadataValues.VO2MaxTestType.MaxExercise
                            5 -> MetadataValues.VO2MaxTestType.PredictionSubMaxExercise
                            else -> null
                        }
                        if (testType != null) {
                            metadataValues[MetadataValues.StrictMetadataKey.VO2MaxTestType] = testType.toString()
                        }
                        // The VO2 max value is passed through with no unit conversion, and the
                        // test type is stored only as strict metadata.
                        vo2MaxValue
                    }
                    BasalBodyTemperatureRecord::class -> {
                        val basalTemperatureRecord = record as BasalBodyTemperatureRecord
                        recordTime = basalTemperatureRecord.time
                        convertTemperature(basalTemperatureRecord.temperature, unit)
                    }
                    HydrationRecord::class -> {
                        val hydrationRecord = record as HydrationRecord
                        recordTime = hydrationRecord.endTime
                        convertVolume(hydrationRecord.volume, unit)
                    }
                    HeartRateVariabilityRmssdRecord::class -> {
                        val hrvRecord = record as HeartRateVariabilityRmssdRecord
                        recordTime = hrvRecord.time
                        hrvRecord.heartRateVariabilityMillis
                    }
                    else -> null
                }

                // A null value comes from a record type not handled above, from a missing unit or
                // nutrient, or from the heart rate and blood pressure branches that already added
                // their own readings.
                if (value != null) {
                    val readingTimestamp = recordTime.toEpochMilli()

                    val reading = NewFlowsheetReading.getNewFlowsheetReading(
                        value,
                        FlowsheetReadingExternalSource.HEALTH_CONNECT,
                        rowType,
                        unit,
                        readingTimestamp,
                        isSyncInBackground = isSyncInBackground
                    )
                    // Strict metadata (the meal relation or VO2 test type) is added before the
                    // record's own metadata.
                    reading.addStrictMetadata(metadataValues)
                    reading.addMetadata(record.metadata)
                    readings.add(reading)
                    // The return value is the newest timestamp among the added readings, or the
                    // starting value if it is larger.
                    maxTimestamp = max(maxTimestamp, readingTimestamp)
                }
            }

            // syncHealthData ignores this return value.
            return maxTimestamp
        }

        /** [addRecordReadings] for a list read without its record type; other items are skipped. */
        @JvmName("addAnyRecordReadings")
        internal fun addRecordReadings(list: List<Any>?, rowType: Int, unitKey: String?, readings: MutableList<in NewFlowsheetReading>,
                lastReadingTimeEpochMilliseconds: Long, isSyncInBackground: Boolean) =
            addRecordReadings(list.orEmpty().filterIsInstance<Record>(), rowType, unitKey, readings, lastReadingTimeEpochMilliseconds, isSyncInBackground)

        /**
         * addGroupedPeriodReadings - process the period result and converts to NewFlowsheets reading
         * add the converted flowsheets to the reading
         * return the max time stamp
         **/
        internal fun addGroupedPeriodReadings(
            groupedResults: List<AggregationResultGroupedByPeriod>?,
            aggregateField: AggregateMetric<*>,
            dataType: KClass<out Record>,
            rowType: Int,
            unitKey: String?,
            readings: MutableList<in NewFlowsheetReading>,
            lastReadingTimeEpochMilliseconds: Long,
            isSyncInBackground: Boolean
        ): Long {
            // Works like addRecordReadings, but each input is a daily bucket, and each bucket
            // yields at most one reading.
            var maxTimestamp = lastReadingTimeEpochMilliseconds

            for (groupedEntry in groupedResults.orEmpty()) {
                val result = groupedEntry.result
                val source = FlowsheetReadingExternalSource.HEALTH_CONNECT
                // The unit lookup gives the same result for every bucket, since rowType and
                // unitKey do not change inside the loop.
                val unit = FlowsheetReadingMapper.getUnit(rowType, unitKey, source)

                val convertedValue: Double? = when (dataType) {
                    // Step and push totals are Long counts converted to Double. If the metric is
                    // missing from a bucket, the safe cast gives null and no reading is made.
                    StepsRecord::class -> (result.get(aggregateField) as? Long)?.toDouble()
                    // Distance falls back to miles when no unit is resolved.
                    DistanceRecord::class -> (result.get(aggregateField) as? Length)?.let {
                        convertLength(it, unit, FlowsheetReadingUnit.Mile)
                    }
                    // Exercise duration is cut down to whole minutes. For example, 95 seconds
                    // becomes 1 and 59 seconds becomes 0, and a 0 reading is still added.
                    ExerciseSessionRecord::class -> (result.get(aggregateField) as? Duration)?.toMinutes()?.toDouble()
                    WheelchairPushesRecord::class -> (result.get(aggregateField) as? Long)?.toDouble()
                    else -> null
                }

                if (convertedValue != null) {
                    // The reading is timestamped at the start of its bucket, read as local time in
                    // the device's current zone, so a day's total is dated at that day's midnight.
                    val readingTimestamp = groupedEntry.startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

                    readings.add(
                        NewFlowsheetReading.getNewFlowsheetReading(
                            convertedValue,
                            source,
                            rowType,
                            unit,
                            readingTimestamp,
                            true,
                            isSyncInBackground = isSyncInBackground
                        )
                    )

                    maxTimestamp = max(maxTimestamp, readingTimestamp)
                }
            }

            // syncHealthData ignores this return value.
            return maxTimestamp
        }

        @JvmStatic
        fun sortRowTypes(context: Context, rowTypes: IntArray): IntArray {
            // Sorts by the display name of each row type, using String.compareTo, which is
            // case-sensitive and compares character codes. Row types with equal names keep their
            // input order.
            return rowTypes.sortedWith(Comparator { first, second ->
                FlowsheetReadingMapper.getRowTypeName(context, first)
                    .compareTo(FlowsheetReadingMapper.getRowTypeName(context, second))
            }).toIntArray()
        }

        /**
         * Launches a Health Connect dialog from [fragment] to request read permissions for [dataTypes] recording type.
         *
         * @param dataTypes row types with read permissions.
         * @param client client that uses permission controller to request the permissions.
         * @param fragment source fragment where dialog is launched.
         * @param launcher to launch the dialog
         * @param callback that is called when the result is returned from launching the dialog
         *
         */
        @JvmStatic
        fun requestReadPermissions(
            dataTypes: Set<Int>,
            client: HealthConnectClient,
            fragment: Fragment,
            launcher: ActivityResultLauncher<Set<String>>,
            callback: ActivityResultCallback<Set<@JvmSuppressWildcards String>>
        ) {
            // Row types with no mapped record class add no permission. If none map, the set is
            // empty, containsAll is true, and the callback runs without a dialog.
            val permissions = hashSetOf<String>()
            dataTypes.map {
                FlowsheetReadingMapper.getRecordClass(it)?.run {
                    permissions.add(HealthPermission.getReadPermission(this))
                }
            }

            // The permission check is a suspend call, so it runs in the fragment's lifecycle scope
            // and is cancelled if the fragment is destroyed.
            fragment.lifecycleScope.launch {
                val grantedPermissions = client.permissionController.getGrantedPermissions()
                // When every permission is already granted, the callback runs directly with the
                // full granted set, which may hold more than was asked for, and no dialog is
                // shown.
                if (grantedPermissions.containsAll(permissions)) {
                    callback.onActivityResult(grantedPermissions)
                } else if (fragment.isAdded) {
                    launcher.launch(permissions)
                }
            }
        }

        /**
         * Launches a Health Connect dialog to request background permission.
         *
         * @param client client that uses permission controller to request the permissions.
         * @param fragment source fragment where dialog is launched.
         * @param launcher to launch the dialog
         * @param callback that is called when the result is returned from launching the dialog
         *
         */
        @JvmStatic
        fun requestBackgroundPermission(
            client: HealthConnectClient,
            fragment: Fragment,
            launcher: ActivityResultLauncher<Set<String>>,
            callback: ActivityResultCallback<Set<@JvmSuppressWildcards String>>
        ) {
            // Early exit: feature unsupported
            if (guard(hasBackgroundReadFeature(client)) != null) {
                return
            }

            fragment.lifecycleScope.launch {
                // The platform's background-read permission string, the same one
                // hasBackgroundPermission checks for.
                val backgroundPermission = setOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
                val grantedPermissions = client.permissionController.getGrantedPermissions()
                // As with read permissions, an existing grant skips the dialog and calls the
                // callback directly. Unlike requestReadPermissions, there is no isAdded check
                // before launching.
                if (grantedPermissions.containsAll(backgroundPermission)) {
                    callback.onActivityResult(grantedPermissions)
                } else {
                    launcher.launch(backgroundPermission)
                }
            }
        }

        /**
         * Returns whether the user has enabled background access.
         *
         * @return `true` if background permissions are granted
         */
        private suspend fun hasBackgroundPermission(applicationContext: Context) : Boolean {
            // Gets a client from the application context, so the check does not depend on the
            // calling activity.
            val hcClient = HealthConnectClient.getOrCreate(applicationContext)

            if (guard(hasBackgroundReadFeature(hcClient)) != null) {
                return true
            }

            // Otherwise the answer is whether the background-read permission is in the granted
            // set.
            return hcClient.permissionController.getGrantedPermissions().contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
        }

        /**
         * Used both as a gate before background-permission requests and by
         * getHealthConnectSdkStatus to tell AVAILABLE apart from UPDATE_REQUIRED.
         */
        private fun hasBackgroundReadFeature(healthConnectClient: HealthConnectClient): Boolean {
            // Feature 1 (reading in background) has status 2 (available)
            return healthConnectClient.features.getFeatureStatus(1) == 2
        }

        @JvmStatic
        fun launchBackgroundAccessCheck(activity: ComponentActivity, wasNewDevice: Boolean) {
            // Any status other than AVAILABLE leaves the background-access state untouched.
            if (guard(getHealthConnectSdkStatus(activity) == HealthConnectSdkStatus.AVAILABLE) != null) {
                return
            }

            activity.lifecycle.coroutineScope.launch {
                // The checks run in order. Below Android 14, or with the card dismissed, or with
                // the permission already granted, nothing is stored.
                if (isBelowAndroid14()) {
                    return@launch
                }
                if (isBackgroundAccessCardDismissed()) {
                    return@launch
                }
                if (hasBackgroundPermission(activity.applicationContext)) {
                    return@launch
                }

                // Only a new device with none of the exits above has its status set to
                // STORE_DECLINED. This value is committed before the coroutine goes on, and an
                // existing device keeps its stored status.
                if (wasNewDevice) {
                    storeBackgroundAccessStatus(
                        IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.STORE_DECLINED,
                        writeSynchronously = true
                    )
                }
            }
        }

        /**
         * Sets the dismiss flag back to false and resets a declined prominent disclosure status.
         */
        @JvmStatic
        fun resetBackgroundAccessPrompt() {
            // The dismissal flag is always cleared. The status is reset only from
            // PROMINENT_DISCLOSURE_DECLINED, so other statuses such as STORE_DECLINED are kept.
            setBackgroundAccessCardDismissed(false)

            if (getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PROMINENT_DISCLOSURE_DECLINED) {
                setBackgroundAccessStatus(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN)
            }
        }

        @JvmStatic
        fun getHealthConnectSdkStatus(context: Context): HealthConnectSdkStatus {
            // Maps the client's SDK status onto the four local states.
            return when (HealthConnectClient.getSdkStatus(context)) {
                HealthConnectClient.SDK_AVAILABLE -> {
                    // An available SDK without the background-read feature is reported as
                    // UPDATE_REQUIRED rather than AVAILABLE.
                    if (hasBackgroundReadFeature(HealthConnectClient.getOrCreate(context))) {
                        HealthConnectSdkStatus.AVAILABLE
                    } else {
                        HealthConnectSdkStatus.UPDATE_REQUIRED
                    }
                }
                // The client's provider-update-required status is mapped to UNINSTALLED. Every
                // other status, including unavailable, becomes UNAVAILABLE.
                HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                    HealthConnectSdkStatus.UNINSTALLED
                }
                else -> {
                    HealthConnectSdkStatus.UNAVAILABLE
                }
            }
        }

        @JvmStatic
        fun getHealthConnectInstallIntent() : Intent {
            // Opens the app store listing for the Health Connect provider app through a market
            // URI.
            return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.healthdata"))
        }

        internal fun buildNotificationKey(epicLinkId: String?, rowType: Int): String {
            // Joins link id, prefix and row type with no separators. For example, link "abc" and
            // row type 5 give "abc" followed by the prefix and "5". A null link id is written as
            // the text "null".
            return "$epicLinkId$ALARM_NOTIFICATION_PREF_PREFIX$rowType"
        }

        internal fun handleSyncError(
            context: Context?,
            ex: Exception,
            orgId: String?,
            rowType: Int,
            linkId: String?
        ): Nothing? {
            // Always returns null. Its only job is to forward the error to notifySyncError.
            notifySyncError(context, ex, orgId, rowType, linkId)
            return null
        }

        internal fun handleSyncException(
            context: Context?,
            ex: Exception,
            orgId: String?,
            rowType: Int,
            linkId: String?
        ): Nothing? {
            notifySyncError(context, ex, orgId, rowType, linkId)
            return null
        }

        private fun notifySyncError(
            context: Context?,
            ex: Exception,
            orgId: String?,
            rowType: Int,
            linkId: String?
        ) {
            // Without a context no notification of any kind can be shown, so the error is dropped.
            if (context == null) {
                return
            }
            // IllegalStateException and RemoteException both go to notifyError with the row type.
            // IOException goes to the connection-error notifier, which is not given the row type.
            // Other exception types get no notification.
            when (ex) {
                is IllegalStateException -> {
                    HealthDataErrorNotifier.notifyError(context, rowType, ex, orgId, FlowsheetReadingExternalSource.HEALTH_CONNECT)
                }

                is IOException -> {
                    HealthDataErrorNotifier.notifyConnectionError(context, ex, orgId, FlowsheetReadingExternalSource.HEALTH_CONNECT)
                }

                is RemoteException -> {
                    HealthDataErrorNotifier.notifyError(context, rowType, ex, orgId, FlowsheetReadingExternalSource.HEALTH_CONNECT)
                }

                is SecurityException -> {
                    // A link with no recorded readings for this type may report an old or zero
                    // time, and that counts as older than 90 days.
                    val lastRecordedTime = HealthDataRecorder.getLastRecordedTime(linkId, rowType)

                    val ninetyDaysPrevious = Calendar.getInstance()
                    ninetyDaysPrevious.add(Calendar.DATE, -90)
                    // Compares against this moment minus 90 calendar days. For example, a last
                    // reading 91 days ago counts as older, and one 89 days ago does not.
                    val isOlderThan90DaysAgo = Date(lastRecordedTime).before(ninetyDaysPrevious.time)

                    // only show a notification for a failed sync if:
                    // 1. The device is below Android 14 and
                    // 2. The last recorded reading is older than 90 days and
                    // 3. It hasn't already been shown for the row type
                    val notificationKey = buildNotificationKey(linkId, rowType)
                    // All three conditions must hold, and the flag is stored per link and row
                    // type, so the notification appears at most once for each pair.
                    if (isBelowAndroid14() && isOlderThan90DaysAgo && !PreferenceStore.getBoolean(notificationKey)) {
                        NotificationHelper.showNotification(context, rowType, orgId)

                        PreferenceStore.setBoolean(notificationKey, true)
                        return
                    }
                    // When the one-time notification is not shown, the error goes to the general
                    // notifier, so every security failure still reports something.
                    HealthDataErrorNotifier.notifyError(context, rowType, ex, orgId, FlowsheetReadingExternalSource.HEALTH_CONNECT)
                }
            }
        }

        /**
         * Returns the flowsheet reading source enabled/selected.
         */
        @JvmStatic
        fun getFlowsheetReadingSource(
            context: Context,
            healthDataSourceSelector: HealthDataSourceSelector? = null
        ) : FlowsheetReadingExternalSource {
            // A selector built from the context is used when the caller passes none.
            val selector = healthDataSourceSelector ?: HealthDataSourceSelector(context)
            if (selector.hasSelectedSource()) {
                // An explicit user selection always wins over the fallback below.
                return selector.selectedSource!!
            }

            // With no selection, Google Fit is chosen if it is enabled or if Health Connect is
            // off, so Health Connect is chosen only when it is on and Google Fit is not.
            return if (selector.isSourceEnabled(FlowsheetReadingExternalSource.GOOGLE_FIT) || !isHealthConnectEnabled(context)) {
                FlowsheetReadingExternalSource.GOOGLE_FIT
            } else {
                FlowsheetReadingExternalSource.HEALTH_CONNECT
            }
        }

        @JvmStatic
        fun getSourceDisplayName(context: Context, source: FlowsheetReadingExternalSource?): String = when (source) {
            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> context.getString(R.string.wp_bluetooth_name)
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> context.getString(R.string.wp_health_connect_name)
            FlowsheetReadingExternalSource.GOOGLE_FIT -> context.getString(R.string.wp_google_fit_name)
            else -> ""
        }

        /**
         * Returns null for a null or non-mass unit, and addRecordReadings then skips the record.
         * Unlike convertLength, there is no fallback unit.
         */
        private fun convertMass(mass: Mass, unit: FlowsheetReadingUnit?): Double? {
            return when (unit) {
                FlowsheetReadingUnit.Ounce -> mass.inOunces
                FlowsheetReadingUnit.Pound -> mass.inPounds
                FlowsheetReadingUnit.Microgram -> mass.inMicrograms
                FlowsheetReadingUnit.Milligram -> mass.inMilligrams
                FlowsheetReadingUnit.Gram -> mass.inGrams
                FlowsheetReadingUnit.Kilogram -> mass.inKilograms
                else -> null
            }
        }

        private fun convertLength(length: Length, unit: FlowsheetReadingUnit?, defaultUnit: FlowsheetReadingUnit): Double? {
            // Only this converter takes a fallback, which is used when the configured unit is
            // null: inches for height, miles for distance.
            val resolvedUnit = unit ?: defaultUnit
            return when (resolvedUnit) {
                FlowsheetReadingUnit.Inch -> length.inInches
                FlowsheetReadingUnit.Foot -> length.inFeet
                FlowsheetReadingUnit.Mile -> length.inMiles
                // Centimeters are worked out from meters through UnitConversions, since they are
                // not read directly from Length here.
                FlowsheetReadingUnit.Centimeter -> UnitConversions.toCentimeters(length.inMeters)
                FlowsheetReadingUnit.Meter -> length.inMeters
                FlowsheetReadingUnit.Kilometer -> length.inKilometers
                else -> null
            }
        }

        /**
         * Handles Fahrenheit and Celsius only. Any other unit, or null, drops the reading.
         */
        private fun convertTemperature(temperature: Temperature, unit: FlowsheetReadingUnit?): Double? {
            return when (unit) {
                FlowsheetReadingUnit.DegreesFahrenheit -> temperature.inFahrenheit
                FlowsheetReadingUnit.DegreesCelsius -> temperature.inCelsius
                else -> null
            }
        }

        /**
         * Handles mmol/L and mg/dL only. Any other unit gives null, and the reading is skipped.
         */
        private fun convertBloodGlucose(bloodGlucose: BloodGlucose, unit: FlowsheetReadingUnit?): Double? {
            return when (unit) {
                FlowsheetReadingUnit.MillimolesPerLiter -> bloodGlucose.inMillimolesPerLiter
                FlowsheetReadingUnit.MilligramsPerDeciliter -> bloodGlucose.inMilligramsPerDeciliter
                else -> null
            }
        }

        /**
         * Also used for the energy nutrient in convertNutritionValue, so both share these four
         * energy units.
         */
        private fun convertEnergy(energy: Energy, unit: FlowsheetReadingUnit?): Double? {
            return when (unit) {
                FlowsheetReadingUnit.Calories -> energy.inCalories
                FlowsheetReadingUnit.Kilocalories -> energy.inKilocalories
                FlowsheetReadingUnit.Joules -> energy.inJoules
                FlowsheetReadingUnit.Kilojoules -> energy.inKilojoules
                else -> null
            }
        }

        /**
         * Fluid ounces are US fluid ounces.
         */
        private fun convertVolume(volume: Volume, unit: FlowsheetReadingUnit?): Double? {
            return when (unit) {
                FlowsheetReadingUnit.FluidOunce -> volume.inFluidOuncesUs
                FlowsheetReadingUnit.Milliliter -> volume.inMilliliters
                FlowsheetReadingUnit.Liter -> volume.inLiters
                else -> null
            }
        }

        /**
         * Picks the nutrient field from the row type, then converts it into the configured unit. A
         * nutrient the record lacks, an unknown row type, or an unsupported unit all give null.
         */
        private fun convertNutritionValue(record: NutritionRecord, rowType: Int, unit: FlowsheetReadingUnit?): Double? {
            // Energy is the only nutrient that uses an `Energy` object; all others use `Mass`.
            if (rowType == 32035) {
                // A record without an energy value gives null, and no reading is made.
                return record.energy?.run {
                    convertEnergy(this, unit)
                }
            } else {
                // Each row type maps to exactly one mass field of the record. Row types outside
                // this table give null.
                val nutrient = when (rowType) {
                    32026 -> record.totalFat
                    32027 -> record.polyunsaturatedFat
                    32028 -> record.monounsaturatedFat
                    32029 -> record.saturatedFat
                    32030 -> record.cholesterol
                    32031 -> record.sodium
                    32032 -> record.totalCarbohydrate
                    32033 -> record.dietaryFiber
                    32034 -> record.sugar
                    32036 -> record.protein
                    32037 -> record.vitaminA
                    32038 -> record.thiamin
                    32039 -> record.riboflavin
                    32040 -> record.niacin
                    32041 -> record.pantothenicAcid
                    32042 -> record.vitaminB6
                    32043 -> record.biotin
                    32044 -> record.folicAcid
                    32045 -> record.vitaminB12
                    32046 -> record.vitaminC
                    32047 -> record.vitaminD
                    32048 -> record.vitaminE
                    32049 -> record.vitaminK
                    32050 -> record.calcium
                    32051 -> record.iron
                    32052 -> record.phosphorus
                    32053 -> record.iodine
                    32054 -> record.magnesium
                    32055 -> record.zinc
                    32056 -> record.selenium
                    32057 -> record.copper
                    32058 -> record.manganese
                    32059 -> record.chromium
                    32060 -> record.molybdenum
                    32061 -> record.chloride
                    32062 -> record.potassium
                    32063 -> record.caffeine
                    else -> null
                }

                // Mass nutrients can only be given in micrograms, milligrams or grams. For
                // example, a sodium row type configured in ounces yields null, even though
                // convertMass would accept ounces.
                return when (unit) {
                    FlowsheetReadingUnit.Microgram -> nutrient?.inMicrograms
                    FlowsheetReadingUnit.Milligram -> nutrient?.inMilligrams
                    FlowsheetReadingUnit.Gram -> nutrient?.inGrams
                    else -> null
                }
            }
        }
    }

    /**
     * Returned by getHealthConnectSdkStatus. isHealthConnectEnabled rejects only UNAVAILABLE, and
     * launchBackgroundAccessCheck runs only on AVAILABLE.
     */
    enum class HealthConnectSdkStatus { UNAVAILABLE, UNINSTALLED, UPDATE_REQUIRED, AVAILABLE }
}
