package br.gov.alnovex.report.etl.loader.api.prenatal;

import br.gov.bradebex.esus.model.res.prenatal.FonteIdadeGestacionalEnum;

import java.time.LocalDate;

/**
 * A pregnancy of the pre-natal record: the source of its gestational age (never null) and its
 * outcome date (null while it goes on).
 */
public record GestantePuerperaEtlDto(FonteIdadeGestacionalEnum fonteIdadeGestacional, LocalDate dataDesfecho) {
}
