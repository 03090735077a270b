package br.ufsc.bridge.esus.integration.territorio;

import br.gov.bradebex.esus.ProcessarInconsistenciasImovelByFamilia;
import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.ufsc.bridge.pec.backend.integration.AcompanhamentoCidadaosVinculadosService;
import br.ufsc.bridge.pec.backend.integration.FamiliaIntegrationPecService;
import br.ufsc.bridge.pec.backend.integration.ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaImovelInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaInput;
import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;
import br.ufsc.bridge.pec.model.territorio.Familia;
import br.ufsc.bridge.pec.model.territorio.RendaFamiliar;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processes one property record: deactivates families of the previous team's territory, applies
 * the received families, relinks family nuclei, recalculates property inconsistencies and queues
 * linked citizens for reprocessing.
 */
@Primary
@Service
@AllArgsConstructor
public class ProcessamentoFamiliasDomicilioService {

    private final FamiliaIntegrationPecService familiaIntegrationPecService;
    private final ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService processarVinculacaoFamiliaNucleoFamiliarService;
    private final ProcessamentoInconsistenciasTerritorioService processamentoInconsistenciasTerritorioService;
    private final ProcessarInconsistenciasImovelByFamilia processarInconsistenciasImovelByFamilia;
    private final AcompanhamentoCidadaosVinculadosService acompanhamentoCidadaosVinculadosService;

    @Transactional
    public void processarFamiliaImovelTerritorio(ProcessamentoFamiliaImovelInput processamentoFamiliaImovelInput) {
        // Collects every family touched in this run; later steps only see families added here.
        Set<Familia> familiasAtualizadas = new HashSet<>();
        //se tiver o mesmo cnes e slot de equipe é a mesma ficha
        final boolean isTerritorioDiferente = checkIsTerritorioDiferente(processamentoFamiliaImovelInput);

        //Processamento " Não é ficha mais nova = se recebo uma atualização fora de sequencia para mim ela nao vale,
        //eu tenho que processar ela igual para manter sincronizado, porém apenas não posso alterar o estado atual,
        // inativar famílias que estão em outro território por exemplo);

        processarInativacaoFamiliasTerritorioAntigo(processamentoFamiliaImovelInput, isTerritorioDiferente, familiasAtualizadas);

        // Runs after deactivation so families found under the old territory are already saved as
        // inactive before the new state is applied.
        processarAtualizacaoFamilias(processamentoFamiliaImovelInput, familiasAtualizadas);

        processarVinculacaoFamiliaNucleoFamiliarService.processarVinculacao(familiasAtualizadas);

        // Must follow the nucleus linking and precede the reprocessing mark so both read the final
        // family state.
        processarInconsistenciasImoveis(familiasAtualizadas);

        //importante ser chamado depois do processarVinculacaoFamiliaNucleoFamiliarService
        acompanhamentoCidadaosVinculadosService.marcarParaReprocessamentoByFamilias(familiasAtualizadas);
    }

    private void processarInativacaoFamiliasTerritorioAntigo(ProcessamentoFamiliaImovelInput processamentoFamiliaImovelInput, boolean isTerritorioDiferente, Set<Familia> familiasAtualizadasProcessamento) {
        // Only a newer record may move a property; an out-of-sequence record never deactivates
        // families.
        if (isTerritorioDiferente && processamentoFamiliaImovelInput.isMaisNovo()) {
            Set<Familia> familiasByDomicilioTerritorio = familiaIntegrationPecService.findFamiliasByDomicilioAndTerritorio(
                    processamentoFamiliaImovelInput.getCdsDomicilio().getId(),
                    processamentoFamiliaImovelInput.getCnesAntigo(),
                    processamentoFamiliaImovelInput.getIneAntigo()
            );

            // Each family is saved individually and also added to the run set so later steps
            // recalculate it.
            familiasByDomicilioTerritorio.forEach(familia -> {
                familia.setDomicilioAtivo(false);
                familiasAtualizadasProcessamento.add(familia);
                familiaIntegrationPecService.save(familia);
            });
        }
    }

    private void processarAtualizacaoFamilias(ProcessamentoFamiliaImovelInput processamentoFamiliaImovelInput, Set<Familia> familiasAtualizadasProcessamento) {
        // Older records change nothing here; the whole update is skipped.
        if (processamentoFamiliaImovelInput.isMaisNovo()) {
            //Filtro antecipado atualizacao de familia em processamento que já é uma atualização de outra família que estava em processamento
            //impedindo o banco de encontra-la no proximo select
            Map<String, Familia> familiaEmAtualizacao = createFamiliasAtualizacaoByCpfCnsMap(processamentoFamiliaImovelInput);
            // Inputs are matched by responsible CPF/CNS; two inputs with the same document end up
            // as one family, the last input's data winning.
            processamentoFamiliaImovelInput.getProcessamentoFamiliaInputs().forEach(familiaInput -> {
                Familia familiaBancoMesmoCpfCns = familiaEmAtualizacao.get(familiaInput.getCpfCnsResponsavel());

                // Caso encontre então apenas sobrescreve o estado dele com o recebido
                if (familiaBancoMesmoCpfCns != null) {
                    setDadosInputFamilia(familiaBancoMesmoCpfCns, familiaInput);
                } else {
                    // Caso contrário então cria uma nova família, associa o domicilio
                    Familia novaFamilia = new Familia();
                    setDadosInputFamilia(novaFamilia, familiaInput);
                    // Registering the new family lets a later input with the same document update
                    // it instead of creating another.
                    familiaEmAtualizacao.put(familiaInput.getCpfCnsResponsavel(), novaFamilia);
                }

            });
            Set<Familia> familiasProntas = new HashSet<>();
            // The service fills familiasProntas; only the families it returns there are saved, so
            // a family left out is never persisted.
            processamentoInconsistenciasTerritorioService.calcularInconsistenciasImovel(familiaEmAtualizacao, familiasProntas, processamentoFamiliaImovelInput);
            familiasProntas.forEach(familiaIntegrationPecService::save);

            familiasAtualizadasProcessamento.addAll(familiasProntas);
        }
    }

    private void processarInconsistenciasImoveis(Set<Familia> familiasAtualizadas) {
        // Families without a property are skipped; an empty set skips the inconsistency step.
        Set<Long> domicilioIds = familiasAtualizadas.stream()
                .map(Familia::getDomicilio)
                .filter(Objects::nonNull)
                .map(CdsDomicilio::getId)
                .collect(Collectors.toSet());

        if (!domicilioIds.isEmpty()) {
            // Null CNES and INE fetch every family of the property regardless of team, so
            // inconsistencies cover all of them.
            Set<Familia> familiasDosDomicilios = domicilioIds.stream()
                    .flatMap(domicilioId -> familiaIntegrationPecService.findFamiliasByDomicilioAndTerritorio(domicilioId, null, null).stream())
                    .collect(Collectors.toSet());

            processarInconsistenciasImovelByFamilia.setInconsistenciaImovelByFamilia(familiasDosDomicilios);
        }
    }

    /**
     * Cria um Map de CPF/CNS das famílias responsáveis
     * Para ajudar o processamento a encontrar as repetidas rapidamente, sem precisar buscar iterativamente por todos elas.
     */
    private Map<String, Familia> createFamiliasAtualizacaoByCpfCnsMap(ProcessamentoFamiliaImovelInput imovelDto) {
        // Only families of the property under the current CNES and INE are candidates for update.
        Set<Familia> familiasByDomicilioTerritorio = familiaIntegrationPecService.findFamiliasByDomicilioAndTerritorio(
                imovelDto.getCdsDomicilio().getId(),
                imovelDto.getCnes(),
                imovelDto.getIne()
        );

        // If two stored families share a responsible document, the first found is kept and the
        // other is ignored.
        return familiasByDomicilioTerritorio.stream()
                .collect(Collectors.toMap(Familia::getCpfCnsResponsavel, familia -> familia, (existing, duplicate) -> existing));
    }


    //Verifica se o CNES ou o INE antigo é diferente do novo.
    private boolean checkCnesIneDiferenteAntigo(String ineAntigo, String cnesAntigo, String ineNovo, String cnesNovo) {
        // The stored INE is compared with the formatted new INE, since families store INE already
        // formatted; a null cnesNovo throws here.
        return !cnesNovo.equals(cnesAntigo) || !Objects.equals(ineAntigo, EquipeFormatter.getIne(ineNovo));
    }

    private boolean checkIsTerritorioDiferente(ProcessamentoFamiliaImovelInput processamentoFamiliaImovelInput) {
        // With no previous CNES the property has no earlier territory, so nothing is treated as a
        // move.
        return processamentoFamiliaImovelInput.getCnesAntigo() != null && checkCnesIneDiferenteAntigo(processamentoFamiliaImovelInput.getIneAntigo(), processamentoFamiliaImovelInput.getCnesAntigo(), processamentoFamiliaImovelInput.getIne(), processamentoFamiliaImovelInput.getCnes());
    }

    private void setDadosInputFamilia(Familia familia, ProcessamentoFamiliaInput familiaInput) {
        // Renda is looked up by id on every call, including for families that already exist.
        RendaFamiliar rendaFamiliar = familiaIntegrationPecService.getRendaFamiliarById(familiaInput.getRendaFamiliar());
        familia.setCnes(familiaInput.getCnes());
        familia.setIne(EquipeFormatter.getIne(familiaInput.getIne()));
        familia.setDomicilio(familiaInput.getCdsDomicilio());
        familia.setDataAtualizacaoFcd(familiaInput.getDataFicha());
        familia.setDataNascimentoResponsavel(familiaInput.getDataNascimentoResponsavel());
        familia.setCpfCnsResponsavel(familiaInput.getCpfCnsResponsavel());
        familia.setRenda(rendaFamiliar);
        familia.setResideDesde(familiaInput.getResideDesde());
        familia.setProntuarioFamiliar(familiaInput.getProntuarioFamiliar());
        familia.setQuantidadeFamiliares(familiaInput.getQuantidadeFamiliares());

        familia.setDomicilioAtivo(Boolean.TRUE); //pode-se deduzir que se veio o payload dessa família então está ativa.
        // getStMudanca is unboxed; a null value throws NullPointerException.
        familia.setFamiliaAindaReside(!familiaInput.getStMudanca());
        familia.setInformacaoSuficiente(familiaInput.getStatusInformacaoSuficiente());
    }
}
