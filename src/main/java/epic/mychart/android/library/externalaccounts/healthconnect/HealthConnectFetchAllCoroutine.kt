/*
 * Starts one concurrent job for each requested row type to read Health Connect data, either as
 * grouped aggregates or as raw records, and then waits for all the jobs. Each job reads from the
 * change-token page when a token key exists, and otherwise reads over rangeDays. It turns the
 * results into readings in its own list. When that list is non-empty, it publishes the list into
 * crossSourceResults, advances the type's last sync time and clears the type's notification flag.
 * Every job is appended to the caller's deferreds list, and that whole list is awaited together.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataRecorder
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetReadingMapper
import epic.mychart.android.library.utilities.PreferenceStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class HealthConnectFetchAllCoroutine {
    /**
     * Row types with no record class are skipped and start no job. If no jobs are added and
     * deferreds starts empty, the result is an empty list.
     */
    suspend fun fetchAllHealthData(
        deferreds: ArrayList<Deferred<Unit>>,
        sourceKey: String,
        client: HealthConnectClient,
        queryCache: HashMap<String, Any?>,
        label: String,
        isRecordReading: Boolean,
        context: Context,
        rangeDays:Int,
        crossSourceResults: MutableMap<Int, MutableList<Any>>,
        rowTypes: IntArray,
        rowTypeUnits: Map<Int, String?>,
        CHANGE_TOKEN_KEYS: Map<Int, String?>
    ): List<Unit> {
        // coroutineScope suspends until every async child has finished, and a failure in one child
        // cancels the others and is rethrown from here.
        return coroutineScope {
            for (rowType in rowTypes) {
                // A missing or blank key makes the job use the range read over rangeDays instead
                // of the change page.
                val tokenKey = CHANGE_TOKEN_KEYS[rowType]
                val clazz = FlowsheetReadingMapper.recordClassFor(rowType)
                if (clazz != null) {
                    // Captured before the job starts and passed to the reading builder; it is
                    // replaced only if this type yields at least one reading.
                    val typeLastSyncTime = HealthDataRecorder.getLastSyncTime(sourceKey, rowType)
                    // Each job fills its own list, and the list reaches crossSourceResults only if
                    // it is non-empty, so an empty list is never published.
                    val localResults = ArrayList<Any>()
                    val mapper = FlowsheetReadingMapper.metricMapper.metricFor(rowType)
                    // Types with an aggregate metric are read as aggregates, the others as raw records.
                    if (mapper != null) {
                        deferreds.add(async {
                            val aggregates: List<AggregationResultGroupedByPeriod>? = try {
                                // With a token key, the changed records are fetched first and then
                                // grouped into daily aggregates; without one, the metric is
                                // aggregated over rangeDays.
                                if (!tokenKey.isNullOrBlank()) {
                                    val records =
                                        HealthConnectUtils.fetchChangesPage(
                                            clazz,
                                            rowType,
                                            client,
                                            tokenKey,
                                            queryCache
                                        )
                                    HealthConnectUtils.fetchGroupedDailyAggregates(records, mapper, client)
                                } else {
                                    HealthConnectUtils.fetchAggregatedMetric(
                                        mapper,
                                        clazz,
                                        rowType,
                                        rangeDays,
                                        client,
                                        queryCache
                                    )
                                }
                            } catch (e: Exception) {
                                // Cancellation is rethrown so the scope can stop this job instead
                                // of treating it as a sync error.
                                if (e is CancellationException) throw e
                                // The handler's return value becomes the result, and a null from
                                // either the fetch or the handler makes the job return early
                                // without changing any stored state.
                                HealthConnectUtils.handleSyncError(context, e, label, rowType, sourceKey)
                            } ?: return@async

                            // The returned time becomes this type's new last sync time below.
                            val lastEntryTime = HealthConnectUtils.addGroupedPeriodReadings(
                                aggregates,
                                mapper,
                                clazz,
                                rowType,
                                rowTypeUnits[rowType],
                                localResults,
                                typeLastSyncTime,
                                isRecordReading
                            )

                            // A type with no new readings keeps its previous sync time and
                            // notification flag.
                            if (localResults.isNotEmpty()) {
                                crossSourceResults[rowType] = localResults
                                HealthDataRecorder.setLastSyncTime(sourceKey, rowType, lastEntryTime)
                                // Clears the notification flag for this source and row type once
                                // readings have arrived.
                                PreferenceStore.setBoolean(
                                    HealthConnectUtils.buildNotificationKey(sourceKey, rowType), false
                                )
                            }
                        })
                    } else {
                        // This follows the same flow as the aggregate branch but uses raw records,
                        // and its errors go to handleSyncException.
                        deferreds.add(async {
                            val records: List<Any>? = try {
                                if (!tokenKey.isNullOrBlank()) {
                                    HealthConnectUtils.fetchChangesPage(
                                        clazz,
                                        rowType,
                                        client,
                                        tokenKey,
                                        queryCache
                                    )
                                } else {
                                    HealthConnectUtils.fetchRecordsPage(
                                        rangeDays,
                                        clazz,
                                        rowType,
                                        client,
                                        queryCache
                                    )
                                }
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                HealthConnectUtils.handleSyncException(context,
                                    e,
                                    label,
                                    rowType,
                                    sourceKey
                                )
                            } ?: return@async

                            val lastEntryTime = HealthConnectUtils.addRecordReadings(
                                records,
                                rowType,
                                rowTypeUnits[rowType],
                                localResults,
                                typeLastSyncTime,
                                isRecordReading
                            )

                            if (localResults.isNotEmpty()) {
                                crossSourceResults[rowType] = localResults
                                HealthDataRecorder.setLastSyncTime(sourceKey, rowType, lastEntryTime)
                                PreferenceStore.setBoolean(
                                    HealthConnectUtils.buildNotificationKey(
                                        sourceKey,
                                        rowType
                                    ), false)
                            }
                        })
                    }
                }
            }

            // Waits on every entry in deferreds, including any the caller added before this call,
            // and throws if any of them failed.
            val results = deferreds.awaitAll()
            results
        }
    }
}
