/*
 * Shows visitor counts for a day, a week and a month, with three tappable frames that choose which
 * period's items fill the list. The response is fetched as raw text and parsed with Gson into
 * statistics. It is also saved as JSON in the instance state, so a recreated fragment redraws
 * without a request. onResume either requests or draws; showStatistics fills the three totals,
 * marks the frame for periodType and loads that period's items into the adapter. periodType falls
 * back to DAY wherever it is read while null.
 */
package ru.lorrevio.client.ui.fragment.hitList;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.response.StatisticsResponse;
import ru.lorrevio.client.ui.adapter.StatisticsAdapter;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;
import ru.lorrevio.client.util.LogHelper;

public class StatisticsFragment extends MambaFragment implements View.OnClickListener
{
    private StatisticsAdapter statAdapter;
    /**
     * Last parsed response, or null until one arrives. onResume requests only while it is null.
     */
    private StatisticsResponse statistics;

    /**
     * Currently chosen period, kept in the saved state by enum name.
     */
    private StatisticsResponse.PeriodType periodType;
    /**
     * The one frame view currently marked selected. setSelectedFrame clears the previous one
     * before marking a new one.
     */
    private View selectedFrame;

    public static StatisticsFragment newInstance(Bundle args) {
        LogHelper.d(HitListFragment.class.getSimpleName(), "newInstance");
        StatisticsFragment f = new StatisticsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Gson writes null statistics as the text null, and parsing that text gives null back,
            // so a fragment saved before any response still requests on resume.
            String sStat = savedInstanceState.getString("statistics_response");
            if (sStat != null) {
                Gson gson = new Gson();
                statistics = gson.fromJson(sStat, StatisticsResponse.class);
            }
            String per = savedInstanceState.getString("statistics_current_period");
            if (per == null) {
                periodType = StatisticsResponse.PeriodType.DAY;
            } else {
                // valueOf expects a name written by onSaveInstanceState.
                periodType = StatisticsResponse.PeriodType.valueOf(per);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.lv_statistics);
        View header = inflate(R.layout.statistic_list_header, listView);
        // The header is added before setAdapter so that it sits above the statistic rows.
        listView.addHeaderView(header);

        statAdapter = new StatisticsAdapter(getActivity());
        listView.setAdapter(statAdapter);

        // All three frames route to onClick, which tells them apart by view id.
        view.findViewById(R.id.statistic_day_frame).setOnClickListener(this);
        view.findViewById(R.id.statistic_week_frame).setOnClickListener(this);
        view.findViewById(R.id.statistic_month_frame).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the request is repeated each time the fragment comes back until
        // a response has been parsed.
        if (statistics == null) {
            requestStatistics();
        } else {
            showStatistics();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // statistics may still be null here; onCreate handles that case.
        outState.putString("statistics_response", gson.toJson(statistics));
        if (periodType == null) {
            periodType = StatisticsResponse.PeriodType.DAY;
        }
        outState.putString("statistics_current_period", periodType.name());
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent data)
    {
        // No drill here
    }

    @Override
    public void onClick(View v) {
        // Changing the period only re-filters statistics already loaded; no request is made.
        // Before the first response, only the frame selection changes.
        switch (v.getId()) {
            case R.id.statistic_day_frame :
                periodType = StatisticsResponse.PeriodType.DAY;
                showPeriodItems(StatisticsResponse.PeriodType.DAY);
                break;
            case R.id.statistic_week_frame :
                periodType = StatisticsResponse.PeriodType.WEEK;
                showPeriodItems(StatisticsResponse.PeriodType.WEEK);
                break;
            case R.id.statistic_month_frame :
                periodType = StatisticsResponse.PeriodType.MONTH;
                showPeriodItems(StatisticsResponse.PeriodType.MONTH);
                break;
            default:
                break;
        }
        setSelectedFrame(v);
    }

    @Override
    protected void onRefreshPressed()
    {
        // Refresh always refetches the statistics.
        requestStatistics();
    }

    @Override
    public void onRetry()
    {
        // The pager host calls onRetry on refresh, and it ends in the same request.
        super.onRetry();
        onRefreshPressed();
    }

    /**
     * Passing the current selectedFrame again, as showStatistics does, clears and then re-marks
     * the same view.
     */
    private void setSelectedFrame(View view) {
        if (selectedFrame != null) {
            selectedFrame.setSelected(false);
        }
        selectedFrame = view;
        selectedFrame.setSelected(true);
    }

    private void showStatistics() {
        if (statistics == null || getView() == null) {
            return;
        }
        View view = getView();

        // Fills the three totals from statistics.periods, so periods and each of its day, week and
        // month entries must be present.
        TextView totalPerDay = (TextViewHolo) view.findViewById(R.id.statistic_day_total_number);
        totalPerDay.setText(String.valueOf(statistics.periods.day.total));

        TextView totalPerWeek = (TextViewHolo) view.findViewById(R.id.statistic_week_total_number);
        totalPerWeek.setText(String.valueOf(statistics.periods.week.total));

        TextView totalPerMonth = (TextViewHolo) view.findViewById(R.id.statistic_month_total_number);
        totalPerMonth.setText(String.valueOf(statistics.periods.month.total));

        if (periodType == null) {
            periodType = StatisticsResponse.PeriodType.DAY;
        }

        // pickPeriodFrame only picks the frame for the period, and setSelectedFrame then marks it.
        // Keep this order.
        pickPeriodFrame(periodType);
        setSelectedFrame(selectedFrame);
        setStatItems(statistics.getStatCount(periodType));
    }

    private void pickPeriodFrame(StatisticsResponse.PeriodType currentPeriodName)
    {
        // Leaves selectedFrame unchanged when there is no view or when the period is none of the
        // three.
        if (getView() == null) {
            return;
        }
        if (currentPeriodName.equals(StatisticsResponse.PeriodType.DAY)) {
            selectedFrame = getView().findViewById(R.id.statistic_day_frame);

        } else if (currentPeriodName.equals(StatisticsResponse.PeriodType.WEEK)) {
            selectedFrame = getView().findViewById(R.id.statistic_week_frame);

        } else if (currentPeriodName.equals(StatisticsResponse.PeriodType.MONTH)) {
            selectedFrame = getView().findViewById(R.id.statistic_month_frame);
        }
    }

    private void requestStatistics() {

        startProgressActionAnimation();
        ApiFacade api = ApiFacade.getInstance();

        // The callback is typed on the raw Response, so the body text is available both for
        // parsing and for setsResponse.
        MambaCallback<Response> cl = new MambaCallback<Response>(this)
        {
            @Override
            public void success(Response result, Response response) {
                handleResponse(result, response);
            }

            public void handleResponse(Response result, Response response)
            {
                if (isCanceled()) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader reader = null;
                try {
                    // Reads the body line by line and drops the line breaks. An IOException stops
                    // the progress animation and drops the response.
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                } catch (IOException e) {
                    e.printStackTrace();
                    StatisticsFragment.this.stopProgressActionAnimation();
                    return;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String resultBody = sb.toString();
                Gson gson = new Gson();
                // Lines are joined without separators, which the JSON parser does not need.
                statistics = gson.fromJson(resultBody, StatisticsResponse.class);
                statistics.setsResponse(resultBody);

                StatisticsFragment.this.stopProgressActionAnimation();

                // Error codes go to the activity's error handling; otherwise the data is drawn.
                if(checkErrorCode(statistics))
                    StatisticsFragment.this.getMambaActivity().processError(statistics);
                else {
                    showStatistics();
                    StatisticsFragment.this.stopProgressActionAnimation();
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                // A failure only stops the progress animation. Statistics already shown stay on
                // screen.
                if (isCanceled()) {
                    return;
                }
                StatisticsFragment.this.stopProgressActionAnimation();
            }
        };

        api.hitListStatString(cl);
        addCancelledCallback(cl);
    }

    /**
     * Does nothing before the first response has been parsed.
     */
    private void showPeriodItems(StatisticsResponse.PeriodType type)
    {
        if (statistics == null)
            return;
        setStatItems(statistics.getStatCount(type));
    }

    /**
     * Replaces the adapter's item list in place and then notifies it, so the ListView redraws with
     * the new period's rows.
     */
    private void setStatItems(List<StatisticsResponse.StatItem> period) {

        List<StatisticsResponse.StatItem> items = statAdapter.getItems();
        items.clear();
        items.addAll(period);
        statAdapter.notifyDataSetChanged();
    }
}
