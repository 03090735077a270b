package br.ufsc.bridge.esus.integration.territorio;

import br.ufsc.bridge.pec.backend.integration.FamiliaIntegrationPecService;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaImovelInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaInput;
import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * O estado das famílias de um imóvel diante das fichas: quais famílias de uma ficha domiciliar se
 * gravam, se o responsável de cada família é confirmado pela sua ficha individual e que um cidadão
 * seja responsável de uma só família onde ainda reside.
 */
@Service
public class ProcessamentoInconsistenciasTerritorioService {

	@Autowired
	private FamiliaIntegrationPecService familiaIntegrationPecService;

	@Autowired
	private CidadaoNucleoFamiliarService cidadaoNucleoFamiliarService;

	/** A família ainda reside num imóvel ativo. */
	public static boolean reside(Familia familia) {
		// A null flag counts as not residing.
		return Boolean.TRUE.equals(familia.getDomicilioAtivo()) && Boolean.TRUE.equals(familia.getFamiliaAindaReside());
	}

	/**
	 * Ficam prontas as famílias com documento do responsável; as do imóvel e território que a ficha
	 * não lista mais deixaram de residir nele, e as de um imóvel inativo não estão mais num imóvel
	 * ativo. Cada uma tem o responsável calculado.
	 */
	public void calcularInconsistenciasImovel(Map<String, Familia> familiasByCpfCns, Set<Familia> familiasProntas, ProcessamentoFamiliaImovelInput input) {
		// These are the responsible persons' documents that the ficha still lists. The set may
		// contain null.
		Set<String> documentosFicha = input.getProcessamentoFamiliaInputs().stream()
				.map(ProcessamentoFamiliaInput::getCpfCnsResponsavel)
				.collect(Collectors.toSet());
		familiasByCpfCns.forEach((documento, familia) -> {
			// A family with a blank document is skipped entirely: it is not marked, not checked
			// and not added to the ready set.
			if (StringUtils.isBlank(documento)) {
				return;
			}
			if (!documentosFicha.contains(documento)) {
				familia.setFamiliaAindaReside(false);
			}
			// Only an explicit false deactivates the family. A null value leaves it unchanged.
			if (Boolean.FALSE.equals(input.getCdsDomicilio().getStAtivo())) {
				familia.setDomicilioAtivo(false);
			}
			// The residence flags must be set before calcularResponsavelUnico, which reads them
			// through reside.
			calcularStatusResponsavelFamilia(familia);
			calcularResponsavelUnico(familia, familiasProntas);
			// The family is added even when calcularResponsavelUnico has just marked it as no
			// longer residing.
			familiasProntas.add(familia);
		});
	}

	/**
	 * O responsável é confirmado quando um cidadão com o documento da família tem núcleo familiar
	 * de responsável.
	 */
	public void calcularStatusResponsavelFamilia(Familia familia) {
		familia.setResponsavelConfirmado(cidadaoNucleoFamiliarService
				.getCidadaoNucleoFamiliarResponsavelByCpfCns(Collections.singleton(familia.getCpfCnsResponsavel())).stream()
				.anyMatch(nucleo -> Boolean.TRUE.equals(nucleo.getIsResponsavel())));
	}

	/**
	 * Entre as famílias em que o mesmo responsável ainda reside, só a de ficha domiciliar mais
	 * recente continua; as outras deixam de residir e entram nas modificadas.
	 */
	public void calcularResponsavelUnico(Familia familia, Set<Familia> familiasModificadas) {
		if (!reside(familia)) {
			return;
		}
		for (Familia outra : familiaIntegrationPecService.findFamiliasByCpfCnsResponsavel(Collections.singleton(familia.getCpfCnsResponsavel()))) {
			// This is a reference comparison, not equals.
			if (outra == familia || !reside(outra)) {
				continue;
			}
			// The older family by ATUALIZACAO loses. With equal dates, the lower id loses, and an
			// unsaved family counts as newer.
			Familia anterior = FamiliaService.ATUALIZACAO.compare(familia, outra) < 0 ? familia : outra;
			anterior.setFamiliaAindaReside(false);
			familiasModificadas.add(anterior);
			// Once the given family loses, it no longer resides and stops competing. For example,
			// with the family on day 2 and others on days 1 and 3: day 1 loses, then the family
			// loses to day 3 and the loop ends.
			if (anterior == familia) {
				return;
			}
		}
	}
}
