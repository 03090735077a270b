package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;

/**
 * Ocupações (CBO) para escolher a categoria profissional.
 */
public interface DimensaoGrupoCboTypedComboPresenter extends TypedComboPresenter<DimensaoSearchDto> {
}
